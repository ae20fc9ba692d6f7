package com.bridato.AnimalFaceApp.Layview;

/**
 * Which side of a RatioRelativeLayout keeps the size it is given; the other side follows the ratio.
 */
public enum RatioDatum {
    DATUM_WIDTH,
    DATUM_HEIGHT
}
