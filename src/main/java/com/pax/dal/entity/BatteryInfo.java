/*
 * Holds one set of battery readings: the eleven-argument constructor stores each value as given,
 * and the getters return them unchanged. There are no setters, so a value cannot be changed after
 * construction through the shown code.
 */
package com.pax.dal.entity;

public class BatteryInfo {

    private int actual_capacity;
    private String charging_status;
    private int current;
    private int cycle_count;
    private int health_status;
    private int level;
    private int rated_capacity;
    private String sn;
    private int soh;
    private double temperature;
    private double voltage;

    /**
     * Leaves every field at its Java default: the numbers at 0 or 0.0, and charging_status and sn
     * at null.
     */
    public BatteryInfo() {
    }

    /**
     * Arguments must follow the field order exactly. current, cycle_count, health_status and level
     * are adjacent ints, so swapping two of them still compiles and silently stores the wrong
     * values.
     */
    public BatteryInfo(int actual_capacity, String charging_status, int current, int cycle_count, int health_status, int level, int rated_capacity, String sn, int soh, double temperature, double voltage) {
        this.actual_capacity = actual_capacity;
        this.charging_status = charging_status;
        this.current = current;
        this.cycle_count = cycle_count;
        this.health_status = health_status;
        this.level = level;
        this.rated_capacity = rated_capacity;
        this.sn = sn;
        this.soh = soh;
        this.temperature = temperature;
        this.voltage = voltage;
    }

    public int getActualCapacity() {
        return actual_capacity;
    }

    public String getChargingStatus() {
        return charging_status;
    }

    public int getCurrent() {
        return current;
    }

    public int getCycleCount() {
        return cycle_count;
    }

    public int getHealthStatus() {
        return health_status;
    }

    public int getLevel() {
        return level;
    }

    public int getRatedCapacity() {
        return rated_capacity;
    }

    public String getSn() {
        return sn;
    }

    public int getSoh() {
        return soh;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getVoltage() {
        return voltage;
    }
}
