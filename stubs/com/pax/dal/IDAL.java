// Stand-in for the PAX NeptuneLite SDK (a device SDK no registry serves): only what the app calls.
package com.pax.dal;

import com.pax.dal.entity.EPiccType;

public interface IDAL {
  IPicc getPicc(EPiccType type);
}
