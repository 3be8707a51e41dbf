/*
 * Key holding a type code, flags and a name; equals and hashCode use only name and typeCode, so
 * keys that differ only in flags are equal.
 */
package unnamed;

class CacheKey {

    public int typeCode;
    public int flags;
    public String name;

    public boolean equals(Object o) {
        if (o instanceof CacheKey) {
            CacheKey other = (CacheKey) o;
            if (other.name.equals(name)
                    && other.typeCode == typeCode) {
                return true;
            }
        }
        return false;
    }

    /**
     * Equal keys hash alike: name and typeCode.
     */
    public int hashCode() {
        return (name != null ? name.hashCode() : 0) + typeCode;
    }

    /**
     * The controller argument is not kept, and flags stays 0.
     */
    public CacheKey(AppController controller, int type, String name) {
        this.typeCode = type;
        this.name = name;
    }
}
