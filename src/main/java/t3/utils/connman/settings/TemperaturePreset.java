/*
 * Named sampling temperatures from 0.1 to 2.0, each with a label; getDefault returns LOW, which
 * matches the label marked default.
 */
package t3.utils.connman.settings;

public enum TemperaturePreset {
    LOW("Low (default)", 0.1),
    MEDIUM("Medium", 1.0),
    HIGH("High", 1.7),
    MAXIMUM("Maximum", 2.0);

    private final String temperatureString;
    private final Double temperature;

    TemperaturePreset(String temperatureString, Double temperature) {
        this.temperatureString = temperatureString;
        this.temperature = temperature;
    }

    /**
     * Values are boxed Doubles; for example, MEDIUM.getTemperature() yields 1.0 and HIGH yields
     * 1.7.
     */
    public Double getTemperature() {
        return temperature;
    }

    public String getTemperatureString() {
        return temperatureString;
    }

    public static TemperaturePreset getDefault() {
        return TemperaturePreset.LOW;
    }
}
