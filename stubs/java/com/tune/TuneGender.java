/* Stand-in for the Tune attribution SDK gender values. */
package com.tune;

public enum TuneGender {
    MALE,
    FEMALE
}
