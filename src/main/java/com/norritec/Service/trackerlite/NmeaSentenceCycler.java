/*
 * Replays a fixed list of NMEA sentence strings one at a time, in a loop. A caller reads the
 * current entry with getSentence and moves on with advance, which wraps from the last entry back
 * to the first. The shared state is the index field, set to 0 by the constructor. Stepping only
 * with advance keeps the index in range, so isFinished turns true only after setIndex has moved it
 * out of range.
 */
package com.norritec.Service.trackerlite;

public class NmeaSentenceCycler {
    // Canned NMEA output of a receiver without a position fix, replayed in a loop
    final String[] sentences;
    /**
     * Position of the entry getSentence returns. It is 0 after construction and can be any int
     * after setIndex.
     */
    int index;

    public NmeaSentenceCycler() {
        // The array holds 100 entries in groups separated by blank lines, so valid indexes are 0
        // to 99.
        sentences = new String[]{
            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53",
            "$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSV,3,1,20,01,17,178,,07,25,323,,08,75,327,,09,37,268,*7F",
            "$GPGSV,3,2,20,11,40,185,,16,26,050,,22,00,000,,23,40,224,*75",
            "$GPGSV,3,3,20,26,09,073,,27,48,026,,30,00,000,,31,00,000,*7E",
            "$GLGSV,2,1,20,74,33,347,,73,48,060,,80,13,112,,84,86,125,*65",
            "$GLGSV,2,2,20,83,31,028,,85,34,203,,71,01,222,,72,04,267,*68",

            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53",
            "$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53",
            "$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSV,3,1,20,01,17,178,,07,25,323,,08,75,327,,09,37,268,*7F",
            "$GPGSV,3,2,20,11,40,185,,16,26,050,,22,00,000,,23,40,224,*75",
            "$GPGSV,3,3,20,26,09,073,,27,48,026,,30,00,000,,31,00,000,*7E",
            "$GLGSV,2,1,20,74,33,347,,73,48,060,,80,13,112,,84,86,125,*65",
            "$GLGSV,2,2,20,83,31,028,,85,34,203,,71,01,222,,72,04,267,*68",

            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53",
            "$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53",
            "$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSV,3,1,20,01,17,178,,07,25,323,,08,75,327,,09,37,268,*7F",
            "$GPGSV,3,2,20,11,40,185,,16,26,050,,22,00,000,,23,40,224,*75",
            "$GPGSV,3,3,20,26,09,073,,27,48,026,,30,00,000,,31,00,000,*7E",
            "$GLGSV,2,1,20,74,33,347,,73,48,060,,80,13,112,,84,86,125,*65",
            "$GLGSV,2,2,20,83,31,028,,85,34,203,,71,01,222,,72,04,267,*68",

            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53",
            "$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53",
            "$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSV,3,1,20,01,17,178,,07,25,323,,08,75,327,,09,37,268,*7F",
            "$GPGSV,3,2,20,11,40,185,,16,26,050,,22,00,000,,23,40,224,*75",
            "$GPGSV,3,3,20,26,09,073,,27,48,026,,30,00,000,,31,00,000,*7E",
            "$GLGSV,2,1,20,74,33,347,,73,48,060,,80,13,112,,84,86,125,*65",
            "$GLGSV,2,2,20,83,31,028,,85,34,203,,71,01,222,,72,04,267,*68",

            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53",
            "$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53",
            "$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSV,3,1,20,01,18,178,,07,25,323,,08,75,327,,09,37,268,*70",
            "$GPGSV,3,2,20,11,40,185,,16,26,050,,22,00,000,,23,40,224,*75",
            "$GPGSV,3,3,20,26,09,073,,27,48,026,,30,00,000,,31,00,000,*7E",
            "$GLGSV,2,1,20,74,33,347,,73,48,060,,80,13,112,,84,86,123,*63",
            "$GLGSV,2,2,20,83,31,028,,85,34,203,,71,01,222,,72,04,267,*68",

            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53",
            "$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSV,3,1,20,01,18,178,,07,25,323,,08,75,327,,09,37,268,*70",
            "$GPGSV,3,2,20,11,40,185,,16,26,050,,22,00,000,,23,40,224,*75",
            "$GPGSV,3,3,20,26,09,073,,27,48,026,,30,00,000,,31,00,000,*7E",
            "$GLGSV,2,1,20,74,33,347,,73,48,060,,80,13,112,,84,86,123,*63",
            "$GLGSV,2,2,20,83,31,028,,85,34,203,,71,01,222,,72,04,267,*68",

            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53",
            "$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSV,3,1,20,01,18,178,,07,25,323,,08,75,327,,09,37,268,*70",
            "$GPGSV,3,2,20,11,40,185,,16,26,050,,22,00,000,,23,40,224,*75",
            "$GPGSV,3,3,20,26,09,073,,27,48,026,,30,00,000,,31,00,000,*7E",
            "$GLGSV,2,1,20,74,33,347,,73,48,060,,80,13,112,,84,86,123,*63",
            "$GLGSV,2,2,20,83,31,028,,85,34,203,,71,01,222,,72,04,267,*68",

            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53",
            "$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53",
            "$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53",
            "$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSV,3,1,20,01,18,178,,07,25,323,,08,75,327,,09,37,268,*70",
            "$GPGSV,3,2,20,11,40,185,,16,26,050,,22,00,000,,23,40,224,*75",
            "$GPGSV,3,3,20,26,09,073,,27,48,026,,30,00,000,,31,00,000,*7E",
            "$GLGSV,2,1,20,74,33,347,,73,48,060,,80,14,112,,84,86,123,*64",
            "$GLGSV,2,2,20,83,31,026,,85,34,203,,71,01,222,,72,03,267,*61",

            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53",
            "$GPGGA,,,,,,0,,,,,,,,*66",
        };
        index = 0;
    }

    /**
     * Reads the current entry without moving the index; call advance to step. An out-of-range
     * index gives an empty string rather than an ArrayIndexOutOfBoundsException.
     */
    public String getSentence() {
        if (index < 0 || index >= sentences.length) {
            return "";
        }
        return sentences[index];
    }

    /**
     * True exactly when getSentence would return the empty string.
     */
    public boolean isFinished() {
        return index < 0 || index >= sentences.length;
    }

    /**
     * Steps forward and wraps past the end: at index 99, index++ gives 100, which is >= 100, so it
     * becomes 0. A negative index counts up by one per call with no wrap, until it reaches 0.
     */
    public void advance() {
        index++;
        if (index >= sentences.length) {
            index = 0;
        }
    }

    /**
     * No range check. setIndex(150) makes isFinished true until the next advance: 151 >= 100
     * resets it to 0. setIndex(-3) needs three advance calls to get back to 0.
     */
    public void setIndex(int n) {
        index = n;
    }
}
