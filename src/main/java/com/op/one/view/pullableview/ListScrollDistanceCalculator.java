package com.op.one.view.pullableview;

/**
 * How far a list has scrolled. MinHome2Activity declares a field of this type and calls none of
 * its members, so the class holds none.
 */
public class ListScrollDistanceCalculator {
}
