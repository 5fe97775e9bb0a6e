package com.dordemex.plugin.all;

public final class R {
    private R() {
    }
}
