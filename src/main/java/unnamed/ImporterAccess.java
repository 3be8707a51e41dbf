package unnamed;

/**
 * The second argument of PhoneListImportThread's constructor, which the thread does not use.
 */
public class ImporterAccess {
}
