package t3.common.license;

/**
 * The product a licence is for, by the id the update server knows it under: the commercial
 * product, or the free Community edition.
 */
public enum Product {
    /**
     * Ids are set explicitly, so reordering the constants leaves them unchanged.
     */
    STUDIO(1),
    COMMUNITY(2);

    private final int softwareId;

    Product(int softwareId) {
        this.softwareId = softwareId;
    }

    public int getSoftwareId() {
        return softwareId;
    }
}
