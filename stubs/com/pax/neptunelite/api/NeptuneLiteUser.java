// Stand-in for the PAX NeptuneLite SDK (a device SDK no registry serves): only what the app calls.
// Its reader is PiccStandIn, the terminal's contactless reader kept in memory.
package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IDAL;

public class NeptuneLiteUser {
  private static final NeptuneLiteUser INSTANCE = new NeptuneLiteUser();
  private final IDAL dal = type -> PiccStandIn.READER;

  public static NeptuneLiteUser getInstance() { return INSTANCE; }

  public IDAL getDal(Context context) { return dal; }
}
