/*
 * Pairs a dial pad key's digit with its letters. Both are set only by the two-argument
 * constructor, and no setter exists to change them.
 */
package com.dalsanix.anywhereworks.object;


/** A dial pad key: its digit and letters. */
public class DialPadNumberJDO {
    private String number;
    private String alphabet;

    public DialPadNumberJDO() {
    }

    public DialPadNumberJDO(String number, String alphabet) {
        this.number = number;
        this.alphabet = alphabet;
    }

    public String getNumber() {
        return number;
    }

    public String getAlphabet() {
        return alphabet;
    }

}
