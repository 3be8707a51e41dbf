/*
 * Holds one short, set by the constructor and read back through getValue.
 */
package unnamed;

public class ShortValue {

    private short value;

    public short getValue() {
        return value;
    }

    public ShortValue(short value) {
        this.value = value;
    }
}
