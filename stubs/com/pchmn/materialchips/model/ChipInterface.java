// Stand-in for MaterialChipsInput's com.pchmn.materialchips.model.ChipInterface: what a chip shows.
package com.pchmn.materialchips.model;

public interface ChipInterface {
    String getLabel();

    String getInfo();
}
