/*
 * Declares an empty final class with no members.
 */
package com.dordemex.plugin.all;

public final class PrinterEncoding$$ExternalSyntheticBackport0 {
}
