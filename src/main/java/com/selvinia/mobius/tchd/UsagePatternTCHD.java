package com.selvinia.mobius.tchd;

/**
 * A TCHD record read for a usage pattern: a history or current row of one manager, with the
 * registered terminal's name and description and its owner.
 */
public class UsagePatternTCHD extends TerminalConnectionHistoryData {
}
