/*
 * Registers an empty Capacitor plugin under the name SecondMonitor.
 */
package com.dordemex.pos;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "SecondMonitor")
public class SecondMonitorPlugin extends Plugin {
}
