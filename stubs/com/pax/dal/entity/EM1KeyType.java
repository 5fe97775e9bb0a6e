// Stand-in for the PAX NeptuneLite SDK (a device SDK no registry serves): only what the app calls.
package com.pax.dal.entity;

public enum EM1KeyType {
  TYPE_A
}
