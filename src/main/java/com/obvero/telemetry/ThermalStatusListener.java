package com.obvero.telemetry;

/**
 * Implemented on the Unity side; receives the OS thermal status values.
 */
public interface ThermalStatusListener
{
    void onThermalStatusChanged(int status);
}
