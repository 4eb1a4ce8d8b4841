/*
 * Holds 143 int arrays of attribute ids and, for 47 of them, int constants that name positions
 * inside that array. The arrays get their contents in one static initializer, which runs when the
 * class is initialized; the position constants are literal values and need no initialization. A
 * reader picks an array such as attrSet50 and either reads one element with the matching constant,
 * as in attrSet50[attrSet50Index4], or walks the whole array. A constant works only with the array
 * whose number it carries, because the same id sits at different positions in different arrays.
 * The class has no methods and no state beyond these static fields.
 */
package app.resources;

// Attribute id sets; each attrSetNIndexK constant is the position K of one attribute within attrSetN.
public final class AttrIds {
	/**
	 * The static block gives this array 29 values in ascending order. No position constants exist
	 * for it, so code that reads it uses raw offsets. Inserting or removing a value in the
	 * initializer would shift every later offset without any compile error.
	 */
	public static final int[] attrSet1;
	/**
	 * This one-element array holds 16842931. The same value is also the first element of
	 * attrSet44, attrSet69 and attrSet102. Each array is a separate object, so they are equal
	 * element by element but not by reference.
	 */
	public static final int[] attrSet2;
	public static final int[] attrSet3;
	/**
	 * The static block makes this array empty, with length 0. A loop over it runs zero times, and
	 * any index read throws ArrayIndexOutOfBoundsException. No position constants are declared for
	 * it.
	 */
	public static final int[] attrSet4;
	public static final int[] attrSet5;
	/**
	 * This array holds 9 values. The nine constants below name positions 0 through 8, so every
	 * element has a name. For example, attrSet11[attrSet11Index3] reads 2130969020.
	 */
	public static final int[] attrSet6;
	public static final int[] attrSet7;
	public static final int[] attrSet8;
	public static final int[] attrSet9;
	public static final int[] attrSet10;
	public static final int[] attrSet11;
	/**
	 * Each IndexK field has a literal initializer, which makes it a compile-time constant. Other
	 * classes copy the number into their own compiled code, and reading it does not trigger this
	 * class's static block. If a value here changes, readers compiled earlier keep the old number
	 * until they are recompiled.
	 */
	public static final int attrSet11Index0 = 0;
	public static final int attrSet11Index1 = 1;
	public static final int attrSet11Index2 = 2;
	public static final int attrSet11Index3 = 3;
	public static final int attrSet11Index4 = 4;
	public static final int attrSet11Index5 = 5;
	public static final int attrSet11Index6 = 6;
	public static final int attrSet11Index7 = 7;
	public static final int attrSet11Index8 = 8;
	/**
	 * This array holds four values and has no position constants.
	 */
	public static final int[] attrSet12;
	/**
	 * This array holds three values, and the constants 0 to 2 below cover all of them.
	 * attrSet13Index2 is the last valid index and reads 2130969309.
	 */
	public static final int[] attrSet13;
	public static final int attrSet13Index0 = 0;
	public static final int attrSet13Index1 = 1;
	public static final int attrSet13Index2 = 2;
	/**
	 * This second empty array is its own object, separate from attrSet4. It has length 0, so any
	 * index read on it throws.
	 */
	public static final int[] attrSet14;
	public static final int[] attrSet15;
	public static final int[] attrSet16;
	/**
	 * The static block gives this array seven values: 16842804 followed by six ids that rise in
	 * steps of one, 16843117 to 16843120, then 16843666 and 16843667.
	 */
	public static final int[] attrSet17;
	/**
	 * This array holds 22 values and has no position constants. Its first element, 16842804, also
	 * opens attrSet17, attrSet30, attrSet87, attrSet114, attrSet115, attrSet134 and attrSet136.
	 */
	public static final int[] attrSet18;
	/**
	 * With 127 elements and no position constants, this array can only be read by raw offset or by
	 * a full scan. Each new value added to its initializer moves all later offsets.
	 */
	public static final int[] attrSet19;
	/**
	 * This array holds 27 values, and the constants 0 to 26 below name each one. For example,
	 * attrSet20Index18 reads 2130969159, the first value after the run 2130968663 to 2130968679.
	 * attrSet20Index26 is the last valid index and reads 2130969879.
	 */
	public static final int[] attrSet20;
	public static final int attrSet20Index0 = 0;
	public static final int attrSet20Index1 = 1;
	public static final int attrSet20Index2 = 2;
	public static final int attrSet20Index3 = 3;
	public static final int attrSet20Index4 = 4;
	public static final int attrSet20Index5 = 5;
	public static final int attrSet20Index6 = 6;
	public static final int attrSet20Index7 = 7;
	public static final int attrSet20Index8 = 8;
	public static final int attrSet20Index9 = 9;
	public static final int attrSet20Index10 = 10;
	public static final int attrSet20Index11 = 11;
	public static final int attrSet20Index12 = 12;
	public static final int attrSet20Index13 = 13;
	public static final int attrSet20Index14 = 14;
	public static final int attrSet20Index15 = 15;
	public static final int attrSet20Index16 = 16;
	public static final int attrSet20Index17 = 17;
	public static final int attrSet20Index18 = 18;
	public static final int attrSet20Index19 = 19;
	public static final int attrSet20Index20 = 20;
	public static final int attrSet20Index21 = 21;
	public static final int attrSet20Index22 = 22;
	public static final int attrSet20Index23 = 23;
	public static final int attrSet20Index24 = 24;
	public static final int attrSet20Index25 = 25;
	public static final int attrSet20Index26 = 26;
	/**
	 * This array holds 10 values, but its constants start at 1. Position 0, which holds 16843065,
	 * has no name. attrSet21Index1 therefore reads the second element, 2130969148.
	 */
	public static final int[] attrSet21;
	public static final int attrSet21Index1 = 1;
	public static final int attrSet21Index2 = 2;
	public static final int attrSet21Index3 = 3;
	public static final int attrSet21Index4 = 4;
	public static final int attrSet21Index5 = 5;
	public static final int attrSet21Index6 = 6;
	public static final int attrSet21Index7 = 7;
	public static final int attrSet21Index8 = 8;
	public static final int attrSet21Index9 = 9;
	/**
	 * This array holds 17 values and has no position constants.
	 */
	public static final int[] attrSet22;
	/**
	 * This array holds five values, and only positions 0 to 2 are named. Positions 3 and 4 hold
	 * 2130969593 and 2130969601 and can be reached only by raw offset.
	 */
	public static final int[] attrSet23;
	public static final int attrSet23Index0 = 0;
	public static final int attrSet23Index1 = 1;
	public static final int attrSet23Index2 = 2;
	/**
	 * This array holds 24 values, so the valid indices are 0 to 23. Constants exist for 0 to 21
	 * and for 23. Position 22, which holds 2130969601, has no constant. attrSet24Index23 reads the
	 * last element, 2130969605.
	 */
	public static final int[] attrSet24;
	public static final int attrSet24Index0 = 0;
	public static final int attrSet24Index1 = 1;
	public static final int attrSet24Index2 = 2;
	public static final int attrSet24Index3 = 3;
	public static final int attrSet24Index4 = 4;
	public static final int attrSet24Index5 = 5;
	public static final int attrSet24Index6 = 6;
	public static final int attrSet24Index7 = 7;
	public static final int attrSet24Index8 = 8;
	public static final int attrSet24Index9 = 9;
	public static final int attrSet24Index10 = 10;
	public static final int attrSet24Index11 = 11;
	public static final int attrSet24Index12 = 12;
	public static final int attrSet24Index13 = 13;
	public static final int attrSet24Index14 = 14;
	public static final int attrSet24Index15 = 15;
	public static final int attrSet24Index16 = 16;
	public static final int attrSet24Index17 = 17;
	public static final int attrSet24Index18 = 18;
	public static final int attrSet24Index19 = 19;
	public static final int attrSet24Index20 = 20;
	public static final int attrSet24Index21 = 21;
	public static final int attrSet24Index23 = 23;
	/**
	 * This one-element array holds 2130968624.
	 */
	public static final int[] attrSet25;
	/**
	 * This two-element array has no position constants.
	 */
	public static final int[] attrSet26;
	/**
	 * This array holds 13 values, and only one position is named. attrSet27Index3 reads
	 * 2130968737; the other twelve elements need raw offsets.
	 */
	public static final int[] attrSet27;
	public static final int attrSet27Index3 = 3;
	/**
	 * This array holds 11 values in ascending order. Only position 0 is named, and attrSet28Index0
	 * reads 2130968744.
	 */
	public static final int[] attrSet28;
	public static final int attrSet28Index0 = 0;
	/**
	 * This array holds four values and has no position constants.
	 */
	public static final int[] attrSet29;
	/**
	 * This array holds 42 values, so the valid indices are 0 to 41. Constants cover every position
	 * except 2 and 38: position 2 holds 16842904 and position 38 holds 2130969601.
	 * attrSet30Index41 reads the last element, 2130969786.
	 */
	public static final int[] attrSet30;
	public static final int attrSet30Index0 = 0;
	public static final int attrSet30Index1 = 1;
	public static final int attrSet30Index3 = 3;
	public static final int attrSet30Index4 = 4;
	public static final int attrSet30Index5 = 5;
	public static final int attrSet30Index6 = 6;
	public static final int attrSet30Index7 = 7;
	public static final int attrSet30Index8 = 8;
	public static final int attrSet30Index9 = 9;
	public static final int attrSet30Index10 = 10;
	public static final int attrSet30Index11 = 11;
	public static final int attrSet30Index12 = 12;
	public static final int attrSet30Index13 = 13;
	public static final int attrSet30Index14 = 14;
	public static final int attrSet30Index15 = 15;
	public static final int attrSet30Index16 = 16;
	public static final int attrSet30Index17 = 17;
	public static final int attrSet30Index18 = 18;
	public static final int attrSet30Index19 = 19;
	public static final int attrSet30Index20 = 20;
	public static final int attrSet30Index21 = 21;
	public static final int attrSet30Index22 = 22;
	public static final int attrSet30Index23 = 23;
	public static final int attrSet30Index24 = 24;
	public static final int attrSet30Index25 = 25;
	public static final int attrSet30Index26 = 26;
	public static final int attrSet30Index27 = 27;
	public static final int attrSet30Index28 = 28;
	public static final int attrSet30Index29 = 29;
	public static final int attrSet30Index30 = 30;
	public static final int attrSet30Index31 = 31;
	public static final int attrSet30Index32 = 32;
	public static final int attrSet30Index33 = 33;
	public static final int attrSet30Index34 = 34;
	public static final int attrSet30Index35 = 35;
	public static final int attrSet30Index36 = 36;
	public static final int attrSet30Index37 = 37;
	public static final int attrSet30Index39 = 39;
	public static final int attrSet30Index40 = 40;
	public static final int attrSet30Index41 = 41;
	/**
	 * This array holds seven values, and the constants 0 to 6 below name all of them.
	 */
	public static final int[] attrSet31;
	public static final int attrSet31Index0 = 0;
	public static final int attrSet31Index1 = 1;
	public static final int attrSet31Index2 = 2;
	public static final int attrSet31Index3 = 3;
	public static final int attrSet31Index4 = 4;
	public static final int attrSet31Index5 = 5;
	public static final int attrSet31Index6 = 6;
	/**
	 * All three positions of this array are named.
	 */
	public static final int[] attrSet32;
	public static final int attrSet32Index0 = 0;
	public static final int attrSet32Index1 = 1;
	public static final int attrSet32Index2 = 2;
	/**
	 * Both positions of this array are named. attrSet33Index1 reads 2130968808.
	 */
	public static final int[] attrSet33;
	public static final int attrSet33Index0 = 0;
	public static final int attrSet33Index1 = 1;
	/**
	 * All three positions are named. attrSet34Index1 reads 2130969370, the same value that
	 * attrSet108 holds alone.
	 */
	public static final int[] attrSet34;
	public static final int attrSet34Index0 = 0;
	public static final int attrSet34Index1 = 1;
	public static final int attrSet34Index2 = 2;
	/**
	 * This array holds 24 values, and the constants 0 to 23 name all of them. attrSet35Index18
	 * reads 2130969820, which is position 27 in attrSet1. A constant therefore cannot be reused
	 * with another array even when both arrays hold the same id.
	 */
	public static final int[] attrSet35;
	public static final int attrSet35Index0 = 0;
	public static final int attrSet35Index1 = 1;
	public static final int attrSet35Index2 = 2;
	public static final int attrSet35Index3 = 3;
	public static final int attrSet35Index4 = 4;
	public static final int attrSet35Index5 = 5;
	public static final int attrSet35Index6 = 6;
	public static final int attrSet35Index7 = 7;
	public static final int attrSet35Index8 = 8;
	public static final int attrSet35Index9 = 9;
	public static final int attrSet35Index10 = 10;
	public static final int attrSet35Index11 = 11;
	public static final int attrSet35Index12 = 12;
	public static final int attrSet35Index13 = 13;
	public static final int attrSet35Index14 = 14;
	public static final int attrSet35Index15 = 15;
	public static final int attrSet35Index16 = 16;
	public static final int attrSet35Index17 = 17;
	public static final int attrSet35Index18 = 18;
	public static final int attrSet35Index19 = 19;
	public static final int attrSet35Index20 = 20;
	public static final int attrSet35Index21 = 21;
	public static final int attrSet35Index22 = 22;
	public static final int attrSet35Index23 = 23;
	/**
	 * Both positions of this array are named.
	 */
	public static final int[] attrSet36;
	public static final int attrSet36Index0 = 0;
	public static final int attrSet36Index1 = 1;
	/**
	 * From here through attrSet48, none of the arrays has position constants.
	 */
	public static final int[] attrSet37;
	public static final int[] attrSet38;
	/**
	 * This array, attrSet40, attrSet42 and attrSet67 share long runs of the same ids, such as
	 * 2130969247 onward. Each array starts with a different set of leading values, though, so a
	 * shared id sits at a different offset in each one.
	 */
	public static final int[] attrSet39;
	public static final int[] attrSet40;
	public static final int[] attrSet41;
	public static final int[] attrSet42;
	public static final int[] attrSet43;
	public static final int[] attrSet44;
	public static final int[] attrSet45;
	public static final int[] attrSet46;
	public static final int[] attrSet47;
	public static final int[] attrSet48;
	/**
	 * Both positions are named. attrSet49Index0 reads 2130968684, the value that attrSet51 holds
	 * alone.
	 */
	public static final int[] attrSet49;
	public static final int attrSet49Index0 = 0;
	public static final int attrSet49Index1 = 1;
	/**
	 * This array holds 17 values. Constants cover positions 0 to 16 except 13 and 14, which hold
	 * 2130969593 and 2130969601. attrSet50Index4 reads 2130969020, while that id sits at position
	 * 3 in attrSet11.
	 */
	public static final int[] attrSet50;
	public static final int attrSet50Index0 = 0;
	public static final int attrSet50Index1 = 1;
	public static final int attrSet50Index2 = 2;
	public static final int attrSet50Index3 = 3;
	public static final int attrSet50Index4 = 4;
	public static final int attrSet50Index5 = 5;
	public static final int attrSet50Index6 = 6;
	public static final int attrSet50Index7 = 7;
	public static final int attrSet50Index8 = 8;
	public static final int attrSet50Index9 = 9;
	public static final int attrSet50Index10 = 10;
	public static final int attrSet50Index11 = 11;
	public static final int attrSet50Index12 = 12;
	public static final int attrSet50Index15 = 15;
	public static final int attrSet50Index16 = 16;
	/**
	 * This is a one-element array. attrSet51Index0 reads 2130968684, the same value found at
	 * attrSet49Index0.
	 */
	public static final int[] attrSet51;
	public static final int attrSet51Index0 = 0;
	/**
	 * Both positions of this array are named.
	 */
	public static final int[] attrSet52;
	public static final int attrSet52Index0 = 0;
	public static final int attrSet52Index1 = 1;
	/**
	 * The static block fills this array with the seven consecutive ids 2130969121 to 2130969127.
	 * It has no position constants.
	 */
	public static final int[] attrSet53;
	public static final int[] attrSet54;
	/**
	 * All three positions of this array are named.
	 */
	public static final int[] attrSet55;
	public static final int attrSet55Index0 = 0;
	public static final int attrSet55Index1 = 1;
	public static final int attrSet55Index2 = 2;
	/**
	 * attrSet57 holds the first and third values of this array in the same order. The offset of
	 * 16842961 is therefore 2 here and 1 there.
	 */
	public static final int[] attrSet56;
	public static final int[] attrSet57;
	public static final int[] attrSet58;
	public static final int[] attrSet59;
	public static final int[] attrSet60;
	public static final int[] attrSet61;
	public static final int[] attrSet62;
	/**
	 * This array differs from attrSet65 only in its closing run: it ends with 2130969889 to
	 * 2130969893, while attrSet65 ends with 2130969888 to 2130969892.
	 */
	public static final int[] attrSet63;
	public static final int[] attrSet64;
	public static final int[] attrSet65;
	public static final int[] attrSet66;
	public static final int[] attrSet67;
	public static final int[] attrSet68;
	public static final int[] attrSet69;
	/**
	 * All three positions of this array are named.
	 */
	public static final int[] attrSet70;
	public static final int attrSet70Index0 = 0;
	public static final int attrSet70Index1 = 1;
	public static final int attrSet70Index2 = 2;
	public static final int[] attrSet71;
	/**
	 * This array holds five values, and all five positions are named. attrSet72Index4 reads
	 * 2130968661, the last element.
	 */
	public static final int[] attrSet72;
	public static final int attrSet72Index0 = 0;
	public static final int attrSet72Index1 = 1;
	public static final int attrSet72Index2 = 2;
	public static final int attrSet72Index3 = 3;
	public static final int attrSet72Index4 = 4;
	/**
	 * This array holds six consecutive ids, 2130969342 to 2130969347, and has no position
	 * constants.
	 */
	public static final int[] attrSet73;
	/**
	 * This array holds seven values, and the constants 0 to 6 name all of them.
	 */
	public static final int[] attrSet74;
	public static final int attrSet74Index0 = 0;
	public static final int attrSet74Index1 = 1;
	public static final int attrSet74Index2 = 2;
	public static final int attrSet74Index3 = 3;
	public static final int attrSet74Index4 = 4;
	public static final int attrSet74Index5 = 5;
	public static final int attrSet74Index6 = 6;
	/**
	 * This array holds 22 values, with constants for 0 to 21 except 17 and 18. Those two positions
	 * hold 2130969593 and 2130969601. attrSet75Index19 reads 2130969671.
	 */
	public static final int[] attrSet75;
	public static final int attrSet75Index0 = 0;
	public static final int attrSet75Index1 = 1;
	public static final int attrSet75Index2 = 2;
	public static final int attrSet75Index3 = 3;
	public static final int attrSet75Index4 = 4;
	public static final int attrSet75Index5 = 5;
	public static final int attrSet75Index6 = 6;
	public static final int attrSet75Index7 = 7;
	public static final int attrSet75Index8 = 8;
	public static final int attrSet75Index9 = 9;
	public static final int attrSet75Index10 = 10;
	public static final int attrSet75Index11 = 11;
	public static final int attrSet75Index12 = 12;
	public static final int attrSet75Index13 = 13;
	public static final int attrSet75Index14 = 14;
	public static final int attrSet75Index15 = 15;
	public static final int attrSet75Index16 = 16;
	public static final int attrSet75Index19 = 19;
	public static final int attrSet75Index20 = 20;
	public static final int attrSet75Index21 = 21;
	/**
	 * All four positions of this array are named. Element 0 is 16842766.
	 */
	public static final int[] attrSet76;
	public static final int attrSet76Index0 = 0;
	public static final int attrSet76Index1 = 1;
	public static final int attrSet76Index2 = 2;
	public static final int attrSet76Index3 = 3;
	/**
	 * This array holds 11 values, with constants for 1 to 5 and 7 to 10. Position 0 (16843277) and
	 * position 6 (2130969472) have no name. attrSet77Index10 reads the last element, 2130969910.
	 */
	public static final int[] attrSet77;
	public static final int attrSet77Index1 = 1;
	public static final int attrSet77Index2 = 2;
	public static final int attrSet77Index3 = 3;
	public static final int attrSet77Index4 = 4;
	public static final int attrSet77Index5 = 5;
	public static final int attrSet77Index7 = 7;
	public static final int attrSet77Index8 = 8;
	public static final int attrSet77Index9 = 9;
	public static final int attrSet77Index10 = 10;
	/**
	 * This array holds 10 values, and the constants 0 to 9 name all of them.
	 */
	public static final int[] attrSet78;
	public static final int attrSet78Index0 = 0;
	public static final int attrSet78Index1 = 1;
	public static final int attrSet78Index2 = 2;
	public static final int attrSet78Index3 = 3;
	public static final int attrSet78Index4 = 4;
	public static final int attrSet78Index5 = 5;
	public static final int attrSet78Index6 = 6;
	public static final int attrSet78Index7 = 7;
	public static final int attrSet78Index8 = 8;
	public static final int attrSet78Index9 = 9;
	/**
	 * This array holds 13 values, with constants for 0 to 7 and for 11 and 12. Positions 8, 9 and
	 * 10, which hold 2130969593, 2130969601 and 2130969662, are unnamed. attrSet79Index11 reads
	 * 2130969671.
	 */
	public static final int[] attrSet79;
	public static final int attrSet79Index0 = 0;
	public static final int attrSet79Index1 = 1;
	public static final int attrSet79Index2 = 2;
	public static final int attrSet79Index3 = 3;
	public static final int attrSet79Index4 = 4;
	public static final int attrSet79Index5 = 5;
	public static final int attrSet79Index6 = 6;
	public static final int attrSet79Index7 = 7;
	public static final int attrSet79Index11 = 11;
	public static final int attrSet79Index12 = 12;
	/**
	 * This array holds 11 values, and constants cover every position except 5. Position 5 holds
	 * 2130968734, the same id that attrSet83Index0 names in attrSet83.
	 */
	public static final int[] attrSet80;
	public static final int attrSet80Index0 = 0;
	public static final int attrSet80Index1 = 1;
	public static final int attrSet80Index2 = 2;
	public static final int attrSet80Index3 = 3;
	public static final int attrSet80Index4 = 4;
	public static final int attrSet80Index6 = 6;
	public static final int attrSet80Index7 = 7;
	public static final int attrSet80Index8 = 8;
	public static final int attrSet80Index9 = 9;
	public static final int attrSet80Index10 = 10;
	public static final int[] attrSet81;
	public static final int[] attrSet82;
	/**
	 * Both positions of this array are named.
	 */
	public static final int[] attrSet83;
	public static final int attrSet83Index0 = 0;
	public static final int attrSet83Index1 = 1;
	/**
	 * This array holds exactly 2130969593 and 2130969601. The same adjacent pair also sits inside
	 * attrSet23, attrSet24, attrSet30, attrSet50, attrSet75, attrSet79 and attrSet133. Here
	 * attrSet84Index0 and attrSet84Index1 reach the two values directly.
	 */
	public static final int[] attrSet84;
	public static final int attrSet84Index0 = 0;
	public static final int attrSet84Index1 = 1;
	public static final int[] attrSet85;
	/**
	 * All three positions of this array are named.
	 */
	public static final int[] attrSet86;
	public static final int attrSet86Index0 = 0;
	public static final int attrSet86Index1 = 1;
	public static final int attrSet86Index2 = 2;
	/**
	 * All three positions are named. This array differs from attrSet86 only at position 0, which
	 * holds 16842804 here and 16843958 there.
	 */
	public static final int[] attrSet87;
	public static final int attrSet87Index0 = 0;
	public static final int attrSet87Index1 = 1;
	public static final int attrSet87Index2 = 2;
	public static final int[] attrSet88;
	/**
	 * This array holds five values, and the constants 0 to 4 name all of them.
	 */
	public static final int[] attrSet89;
	public static final int attrSet89Index0 = 0;
	public static final int attrSet89Index1 = 1;
	public static final int attrSet89Index2 = 2;
	public static final int attrSet89Index3 = 3;
	public static final int attrSet89Index4 = 4;
	/**
	 * From here through attrSet98, none of the arrays has position constants.
	 */
	public static final int[] attrSet90;
	public static final int[] attrSet91;
	public static final int[] attrSet92;
	public static final int[] attrSet93;
	public static final int[] attrSet94;
	public static final int[] attrSet95;
	public static final int[] attrSet96;
	public static final int[] attrSet97;
	public static final int[] attrSet98;
	/**
	 * This array holds five values, and all five positions are named. attrSet99Index4 reads
	 * 2130969593.
	 */
	public static final int[] attrSet99;
	public static final int attrSet99Index0 = 0;
	public static final int attrSet99Index1 = 1;
	public static final int attrSet99Index2 = 2;
	public static final int attrSet99Index3 = 3;
	public static final int attrSet99Index4 = 4;
	/**
	 * This array holds 16 values, and the constants 0 to 15 name all of them. attrSet100Index15
	 * reads 2130969400.
	 */
	public static final int[] attrSet100;
	public static final int attrSet100Index0 = 0;
	public static final int attrSet100Index1 = 1;
	public static final int attrSet100Index2 = 2;
	public static final int attrSet100Index3 = 3;
	public static final int attrSet100Index4 = 4;
	public static final int attrSet100Index5 = 5;
	public static final int attrSet100Index6 = 6;
	public static final int attrSet100Index7 = 7;
	public static final int attrSet100Index8 = 8;
	public static final int attrSet100Index9 = 9;
	public static final int attrSet100Index10 = 10;
	public static final int attrSet100Index11 = 11;
	public static final int attrSet100Index12 = 12;
	public static final int attrSet100Index13 = 13;
	public static final int attrSet100Index14 = 14;
	public static final int attrSet100Index15 = 15;
	public static final int[] attrSet101;
	public static final int[] attrSet102;
	public static final int[] attrSet103;
	public static final int[] attrSet104;
	public static final int[] attrSet105;
	public static final int[] attrSet106;
	public static final int[] attrSet107;
	/**
	 * This is a one-element array. attrSet108Index0 reads 2130969370.
	 */
	public static final int[] attrSet108;
	public static final int attrSet108Index0 = 0;
	public static final int[] attrSet109;
	public static final int[] attrSet110;
	/**
	 * This array holds 12 values, and only position 0 is named. attrSet108Index0 reads 16842948;
	 * the other eleven elements need raw offsets.
	 */
	public static final int[] attrSet111;
	public static final int attrSet111Index0 = 0;
	public static final int[] attrSet112;
	/**
	 * This is a one-element array. attrSet113Index0 reads 2130968691.
	 */
	public static final int[] attrSet113;
	public static final int attrSet113Index0 = 0;
	public static final int[] attrSet114;
	public static final int[] attrSet115;
	/**
	 * This array holds ten ascending ids from 2130968934 to 2130968944, with 2130968939 absent.
	 * Because of the gap, the id is not the first id plus the index from position 5 on:
	 * attrSet116Index5 reads 2130968940.
	 */
	public static final int[] attrSet116;
	public static final int attrSet116Index0 = 0;
	public static final int attrSet116Index1 = 1;
	public static final int attrSet116Index2 = 2;
	public static final int attrSet116Index3 = 3;
	public static final int attrSet116Index4 = 4;
	public static final int attrSet116Index5 = 5;
	public static final int attrSet116Index6 = 6;
	public static final int attrSet116Index7 = 7;
	public static final int attrSet116Index8 = 8;
	public static final int attrSet116Index9 = 9;
	public static final int[] attrSet117;
	/**
	 * This array holds eight values, and only positions 2 to 6 are named. Positions 0, 1 and 7
	 * hold 16843039, 16843040 and 2130969601.
	 */
	public static final int[] attrSet118;
	public static final int attrSet118Index2 = 2;
	public static final int attrSet118Index3 = 3;
	public static final int attrSet118Index4 = 4;
	public static final int attrSet118Index5 = 5;
	public static final int attrSet118Index6 = 6;
	public static final int[] attrSet119;
	public static final int[] attrSet120;
	/**
	 * This array holds 10 values, and the constants 0 to 9 name all of them.
	 */
	public static final int[] attrSet121;
	public static final int attrSet121Index0 = 0;
	public static final int attrSet121Index1 = 1;
	public static final int attrSet121Index2 = 2;
	public static final int attrSet121Index3 = 3;
	public static final int attrSet121Index4 = 4;
	public static final int attrSet121Index5 = 5;
	public static final int attrSet121Index6 = 6;
	public static final int attrSet121Index7 = 7;
	public static final int attrSet121Index8 = 8;
	public static final int attrSet121Index9 = 9;
	/**
	 * From here through attrSet129, none of the arrays has position constants.
	 */
	public static final int[] attrSet122;
	public static final int[] attrSet123;
	public static final int[] attrSet124;
	public static final int[] attrSet125;
	public static final int[] attrSet126;
	public static final int[] attrSet127;
	public static final int[] attrSet128;
	public static final int[] attrSet129;
	/**
	 * This array holds 27 ascending ids from 2130969692 to 2130969720, with 2130969714 and
	 * 2130969717 absent. The element equals the first id plus the index only up to index 21.
	 * attrSet130Index22 reads 2130969715, not 2130969714.
	 */
	public static final int[] attrSet130;
	public static final int attrSet130Index0 = 0;
	public static final int attrSet130Index1 = 1;
	public static final int attrSet130Index2 = 2;
	public static final int attrSet130Index3 = 3;
	public static final int attrSet130Index4 = 4;
	public static final int attrSet130Index5 = 5;
	public static final int attrSet130Index6 = 6;
	public static final int attrSet130Index7 = 7;
	public static final int attrSet130Index8 = 8;
	public static final int attrSet130Index9 = 9;
	public static final int attrSet130Index10 = 10;
	public static final int attrSet130Index11 = 11;
	public static final int attrSet130Index12 = 12;
	public static final int attrSet130Index13 = 13;
	public static final int attrSet130Index14 = 14;
	public static final int attrSet130Index15 = 15;
	public static final int attrSet130Index16 = 16;
	public static final int attrSet130Index17 = 17;
	public static final int attrSet130Index18 = 18;
	public static final int attrSet130Index19 = 19;
	public static final int attrSet130Index20 = 20;
	public static final int attrSet130Index21 = 21;
	public static final int attrSet130Index22 = 22;
	public static final int attrSet130Index23 = 23;
	public static final int attrSet130Index24 = 24;
	public static final int attrSet130Index25 = 25;
	public static final int attrSet130Index26 = 26;
	/**
	 * This array holds 16 values, with constants for 0 to 10 and for 12 and 14. Positions 11, 13
	 * and 15 are unnamed; position 15 holds the last element, 2130969781.
	 */
	public static final int[] attrSet131;
	public static final int attrSet131Index0 = 0;
	public static final int attrSet131Index1 = 1;
	public static final int attrSet131Index2 = 2;
	public static final int attrSet131Index3 = 3;
	public static final int attrSet131Index4 = 4;
	public static final int attrSet131Index5 = 5;
	public static final int attrSet131Index6 = 6;
	public static final int attrSet131Index7 = 7;
	public static final int attrSet131Index8 = 8;
	public static final int attrSet131Index9 = 9;
	public static final int attrSet131Index10 = 10;
	public static final int attrSet131Index12 = 12;
	public static final int attrSet131Index14 = 14;
	/**
	 * This is a one-element array. attrSet132Index0 reads 2130969776.
	 */
	public static final int[] attrSet132;
	public static final int attrSet132Index0 = 0;
	/**
	 * This array holds 74 values, so the valid indices are 0 to 73. Constants cover every position
	 * except 62 and 63, which hold 2130969593 and 2130969601. attrSet133Index73 reads the last
	 * element, 2130969686.
	 */
	public static final int[] attrSet133;
	public static final int attrSet133Index0 = 0;
	public static final int attrSet133Index1 = 1;
	public static final int attrSet133Index2 = 2;
	public static final int attrSet133Index3 = 3;
	public static final int attrSet133Index4 = 4;
	public static final int attrSet133Index5 = 5;
	public static final int attrSet133Index6 = 6;
	public static final int attrSet133Index7 = 7;
	public static final int attrSet133Index8 = 8;
	public static final int attrSet133Index9 = 9;
	public static final int attrSet133Index10 = 10;
	public static final int attrSet133Index11 = 11;
	public static final int attrSet133Index12 = 12;
	public static final int attrSet133Index13 = 13;
	public static final int attrSet133Index14 = 14;
	public static final int attrSet133Index15 = 15;
	public static final int attrSet133Index16 = 16;
	public static final int attrSet133Index17 = 17;
	public static final int attrSet133Index18 = 18;
	public static final int attrSet133Index19 = 19;
	public static final int attrSet133Index20 = 20;
	public static final int attrSet133Index21 = 21;
	public static final int attrSet133Index22 = 22;
	public static final int attrSet133Index23 = 23;
	public static final int attrSet133Index24 = 24;
	public static final int attrSet133Index25 = 25;
	public static final int attrSet133Index26 = 26;
	public static final int attrSet133Index27 = 27;
	public static final int attrSet133Index28 = 28;
	public static final int attrSet133Index29 = 29;
	public static final int attrSet133Index30 = 30;
	public static final int attrSet133Index31 = 31;
	public static final int attrSet133Index32 = 32;
	public static final int attrSet133Index33 = 33;
	public static final int attrSet133Index34 = 34;
	public static final int attrSet133Index35 = 35;
	public static final int attrSet133Index36 = 36;
	public static final int attrSet133Index37 = 37;
	public static final int attrSet133Index38 = 38;
	public static final int attrSet133Index39 = 39;
	public static final int attrSet133Index40 = 40;
	public static final int attrSet133Index41 = 41;
	public static final int attrSet133Index42 = 42;
	public static final int attrSet133Index43 = 43;
	public static final int attrSet133Index44 = 44;
	public static final int attrSet133Index45 = 45;
	public static final int attrSet133Index46 = 46;
	public static final int attrSet133Index47 = 47;
	public static final int attrSet133Index48 = 48;
	public static final int attrSet133Index49 = 49;
	public static final int attrSet133Index50 = 50;
	public static final int attrSet133Index51 = 51;
	public static final int attrSet133Index52 = 52;
	public static final int attrSet133Index53 = 53;
	public static final int attrSet133Index54 = 54;
	public static final int attrSet133Index55 = 55;
	public static final int attrSet133Index56 = 56;
	public static final int attrSet133Index57 = 57;
	public static final int attrSet133Index58 = 58;
	public static final int attrSet133Index59 = 59;
	public static final int attrSet133Index60 = 60;
	public static final int attrSet133Index61 = 61;
	public static final int attrSet133Index64 = 64;
	public static final int attrSet133Index65 = 65;
	public static final int attrSet133Index66 = 66;
	public static final int attrSet133Index67 = 67;
	public static final int attrSet133Index68 = 68;
	public static final int attrSet133Index69 = 69;
	public static final int attrSet133Index70 = 70;
	public static final int attrSet133Index71 = 71;
	public static final int attrSet133Index72 = 72;
	public static final int attrSet133Index73 = 73;
	/**
	 * All three positions of this array are named.
	 */
	public static final int[] attrSet134;
	public static final int attrSet134Index0 = 0;
	public static final int attrSet134Index1 = 1;
	public static final int attrSet134Index2 = 2;
	/**
	 * The arrays from here to the end of the declarations have no position constants.
	 */
	public static final int[] attrSet135;
	public static final int[] attrSet136;
	public static final int[] attrSet137;
	public static final int[] attrSet138;
	public static final int[] attrSet139;
	public static final int[] attrSet140;
	public static final int[] attrSet141;
	public static final int[] attrSet142;
	/**
	 * This three-element array is the last one assigned in the static block.
	 */
	public static final int[] attrSet143;
	static {
		// The static block runs once, when the class is initialized, and assigns the arrays in
		// declaration order. Each array field is a blank final, so it must be assigned exactly
		// once here or the class does not compile. The final modifier fixes which array a field
		// refers to but not the elements inside it, and every reader shares that same array
		// object.
		attrSet1 = new int[]{2130968652, 2130968659, 2130968660, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920,
				2130968921, 2130968962, 2130968985, 2130968986, 2130969020, 2130969143, 2130969151, 2130969157,
				2130969158, 2130969162, 2130969181, 2130969204, 2130969334, 2130969467, 2130969528, 2130969538,
				2130969539, 2130969679, 2130969683, 2130969820, 2130969834};
		attrSet2 = new int[]{16842931};
		attrSet3 = new int[]{16843071};
		// new int[0] gives a real zero-length array rather than null, so a length check or a loop
		// over attrSet4 works without a null test.
		attrSet4 = new int[0];
		attrSet5 = new int[]{2130968652, 2130968659, 2130968816, 2130969143, 2130969683, 2130969834};
		attrSet6 = new int[]{2130969049, 2130969188};
		attrSet7 = new int[]{16842994, 2130968727, 2130968730, 2130969322, 2130969323, 2130969462, 2130969614, 2130969622};
		// attrSet124 is built with the same six values in the same order. Each new expression
		// makes its own array, so the two are equal element by element but are distinct objects.
		attrSet8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
		attrSet9 = new int[]{16842960, 16843161};
		attrSet10 = new int[]{16843161, 16843849, 16843850, 16843851};
		// With the constants declared above, attrSet11Index0 reads 16842964 and attrSet11Index8
		// reads 2130969669.
		attrSet11 = new int[]{16842964, 16843919, 16844096, 2130969020, 2130969050, 2130969311, 2130969312, 2130969313,
				2130969669};
		attrSet12 = new int[]{2130969660, 2130969661, 2130969665, 2130969666};
		attrSet13 = new int[]{2130969307, 2130969308, 2130969309};
		attrSet14 = new int[0];
		attrSet15 = new int[]{16843033, 2130969648, 2130969817, 2130969818};
		attrSet16 = new int[]{16843074, 2130969811, 2130969812, 2130969813};
		attrSet17 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
		attrSet18 = new int[]{16842804, 2130968645, 2130968646, 2130968647, 2130968648, 2130968649, 2130969000, 2130969001,
				2130969002, 2130969003, 2130969005, 2130969006, 2130969007, 2130969008, 2130969024, 2130969084,
				2130969120, 2130969129, 2130969235, 2130969315, 2130969726, 2130969781};
		// Every position in this array has to be found by counting. For example, 2130969157 is
		// element 71, while the same id is element 15 in attrSet1.
		attrSet19 = new int[]{16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584,
				2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593,
				2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
				2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
				2130968610, 2130968611, 2130968617, 2130968620, 2130968621, 2130968622, 2130968623, 2130968643,
				2130968700, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968732, 2130968733,
				2130968760, 2130968771, 2130968830, 2130968831, 2130968832, 2130968834, 2130968835, 2130968836,
				2130968837, 2130968862, 2130968864, 2130968886, 2130968931, 2130968982, 2130968983, 2130968984,
				2130968988, 2130968993, 2130969013, 2130969014, 2130969017, 2130969018, 2130969019, 2130969157,
				2130969175, 2130969318, 2130969319, 2130969320, 2130969321, 2130969324, 2130969325, 2130969326,
				2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969499, 2130969500,
				2130969501, 2130969527, 2130969529, 2130969546, 2130969548, 2130969549, 2130969550, 2130969584,
				2130969587, 2130969588, 2130969589, 2130969632, 2130969633, 2130969690, 2130969749, 2130969751,
				2130969752, 2130969753, 2130969755, 2130969756, 2130969757, 2130969758, 2130969769, 2130969770,
				2130969837, 2130969838, 2130969840, 2130969841, 2130969880, 2130969894, 2130969895, 2130969896,
				2130969897, 2130969898, 2130969899, 2130969900, 2130969901, 2130969902, 2130969903};
		// The values up to 2130968679 rise by one, except that 2130968668 is missing. So
		// attrSet20Index6 reads 2130968667 and attrSet20Index7 reads 2130968669.
		attrSet20 = new int[]{2130968641, 2130968653, 2130968663, 2130968664, 2130968665, 2130968666, 2130968667, 2130968669,
				2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677,
				2130968678, 2130968679, 2130969159, 2130969160, 2130969234, 2130969392, 2130969396, 2130969474,
				2130969476, 2130969878, 2130969879};
		// Element 0, 16843065, is the only value in this array with no matching constant.
		attrSet21 = new int[]{16843065, 2130969148, 2130969182, 2130969187, 2130969406, 2130969606, 2130969608, 2130969849,
				2130969852, 2130969859};
		attrSet22 = new int[]{2130968619, 2130968661, 2130969020, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072,
				2130969073, 2130969074, 2130969152, 2130969401, 2130969466, 2130969491, 2130969493, 2130969494,
				2130969562};
		attrSet23 = new int[]{16843072, 2130968906, 2130969198, 2130969593, 2130969601};
		// Positions 21 and 22 hold 2130969593 and 2130969601. Only position 21 has a constant.
		attrSet24 = new int[]{16843039, 16843040, 16843840, 2130968661, 2130968686, 2130968687, 2130968688, 2130968689,
				2130968690, 2130968692, 2130968693, 2130968694, 2130968695, 2130969136, 2130969339, 2130969340,
				2130969341, 2130969491, 2130969493, 2130969494, 2130969498, 2130969593, 2130969601, 2130969605};
		attrSet25 = new int[]{2130968624};
		attrSet26 = new int[]{2130969545, 2130969604};
		attrSet27 = new int[]{16843071, 16843072, 2130968736, 2130968737, 2130968738, 2130968740, 2130968741, 2130968742,
				2130968922, 2130968923, 2130968925, 2130968926, 2130968928};
		attrSet28 = new int[]{2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751,
				2130968752, 2130968753, 2130968754};
		attrSet29 = new int[]{16843016, 2130968757, 2130968758, 2130968759};
		// Positions 37 and 38 hold 2130969593 and 2130969601; only 37 is named. The last element,
		// 2130969786, is read through attrSet30Index41.
		attrSet30 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968763, 2130968764,
				2130968768, 2130968769, 2130968772, 2130968773, 2130968774, 2130968776, 2130968777, 2130968778,
				2130968779, 2130968780, 2130968781, 2130968782, 2130968787, 2130968788, 2130968789, 2130968791,
				2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130969036,
				2130969149, 2130969163, 2130969167, 2130969565, 2130969593, 2130969601, 2130969611, 2130969771,
				2130969786};
		// Reading through the constants gives attrSet31Index0 = 2130968762 and attrSet31Index6 =
		// 2130969624.
		attrSet31 = new int[]{2130968762, 2130968783, 2130968784, 2130968785, 2130969590, 2130969623, 2130969624};
		attrSet32 = new int[]{2130969183, 2130969185, 2130969186};
		attrSet33 = new int[]{2130968805, 2130968808};
		attrSet34 = new int[]{2130968806, 2130969370, 2130969591};
		attrSet35 = new int[]{2130968821, 2130968822, 2130968823, 2130968929, 2130969052, 2130969053, 2130969054, 2130969055,
				2130969056, 2130969057, 2130969058, 2130969059, 2130969067, 2130969131, 2130969395, 2130969577,
				2130969579, 2130969670, 2130969820, 2130969822, 2130969823, 2130969830, 2130969833, 2130969836};
		attrSet36 = new int[]{2130969245, 2130969246};
		attrSet37 = new int[]{16843173, 16843551, 16844359, 2130968625, 2130969230};
		attrSet38 = new int[]{16843015, 2130968724, 2130968734, 2130968735};
		// These values ascend, starting at 16842948, and close with 2130969885. Because there are
		// no position constants, this array is read by scanning or by raw offsets.
		attrSet39 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
				16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
				16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968629, 2130968632,
				2130968681, 2130968682, 2130968683, 2130968756, 2130968911, 2130968912, 2130968999, 2130969100,
				2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108,
				2130969109, 2130969110, 2130969111, 2130969112, 2130969114, 2130969115, 2130969116, 2130969117,
				2130969118, 2130969139, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252,
				2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260,
				2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268,
				2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276,
				2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284,
				2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292,
				2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301,
				2130969302, 2130969305, 2130969310, 2130969456, 2130969457, 2130969507, 2130969514, 2130969520,
				2130969540, 2130969541, 2130969542, 2130969862, 2130969864, 2130969866, 2130969885};
		attrSet40 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
				16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
				16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968681, 2130968682, 2130968683,
				2130968756, 2130968795, 2130968796, 2130968797, 2130968798, 2130968799, 2130968908, 2130968911,
				2130968912, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106,
				2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969114, 2130969115,
				2130969116, 2130969117, 2130969118, 2130969139, 2130969239, 2130969247, 2130969248, 2130969249,
				2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257,
				2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265,
				2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273,
				2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281,
				2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289,
				2130969290, 2130969291, 2130969292, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298,
				2130969299, 2130969300, 2130969301, 2130969302, 2130969305, 2130969306, 2130969310};
		attrSet41 = new int[]{2130968914, 2130969519};
		attrSet42 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
				16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
				16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
				2130968629, 2130968632, 2130968681, 2130968682, 2130968683, 2130968756, 2130968907, 2130968911,
				2130968912, 2130968980, 2130968999, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104,
				2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112,
				2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969139, 2130969247, 2130969248,
				2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256,
				2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264,
				2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273,
				2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281,
				2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969289, 2130969290,
				2130969291, 2130969292, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299,
				2130969300, 2130969301, 2130969302, 2130969305, 2130969310, 2130969456, 2130969457, 2130969507,
				2130969514, 2130969520, 2130969542, 2130969864, 2130969866};
		attrSet43 = new int[]{2130969229, 2130969668};
		attrSet44 = new int[]{16842931, 2130969242, 2130969243, 2130969244, 2130969293, 2130969303, 2130969304};
		attrSet45 = new int[]{2130968640, 2130968956, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968963,
				2130968964, 2130968965, 2130969403};
		attrSet46 = new int[]{2130968638, 2130968639, 2130968680, 2130968829, 2130969004, 2130969135, 2130969631, 2130969792};
		attrSet47 = new int[]{2130969020};
		attrSet48 = new int[]{2130968819, 2130969020, 2130969060, 2130969061, 2130969149, 2130969611, 2130969615};
		attrSet49 = new int[]{2130968684, 2130968685};
		// 2130969020 is at offset 4, reached with attrSet50Index4. The unnamed offsets 13 and 14
		// hold 2130969593 and 2130969601.
		attrSet50 = new int[]{16842766, 2130968661, 2130968662, 2130968699, 2130969020, 2130969036, 2130969075, 2130969076,
				2130969149, 2130969161, 2130969394, 2130969535, 2130969565, 2130969593, 2130969601, 2130969611,
				2130969874};
		attrSet51 = new int[]{2130968684};
		attrSet52 = new int[]{2130969215, 2130969316};
		attrSet53 = new int[]{2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127};
		attrSet54 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969119, 2130969128, 2130969129, 2130969130,
				2130969871};
		attrSet55 = new int[]{16843017, 16843264, 2130969133};
		attrSet56 = new int[]{16842755, 16842960, 16842961};
		attrSet57 = new int[]{16842755, 16842961};
		attrSet58 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
				16844049, 16844050, 16844051};
		attrSet59 = new int[]{16843173, 16844052};
		attrSet60 = new int[]{2130968627, 2130968696, 2130968718, 2130968930, 2130968951, 2130969176, 2130969177, 2130969178,
				2130969179, 2130969489, 2130969567, 2130969568, 2130969570, 2130969887};
		attrSet61 = new int[]{2130969339, 2130969340, 2130969341, 2130969491, 2130969493, 2130969494, 2130969496, 2130969498};
		attrSet62 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
				16843560, 16843770, 16843840, 2130968955, 2130969134, 2130969456, 2130969458, 2130969862, 2130969864,
				2130969866};
		attrSet63 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
				16843840, 2130968955, 2130969134, 2130969456, 2130969458, 2130969864, 2130969866, 2130969889,
				2130969890, 2130969891, 2130969892, 2130969893};
		attrSet64 = new int[]{2130968955, 2130968999, 2130969134, 2130969227, 2130969458, 2130969507, 2130969509, 2130969510,
				2130969511, 2130969512, 2130969625, 2130969864};
		attrSet65 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
				16843840, 2130968955, 2130969134, 2130969456, 2130969458, 2130969864, 2130969866, 2130969888,
				2130969889, 2130969890, 2130969891, 2130969892};
		attrSet66 = new int[]{2130969134, 2130969458, 2130969459, 2130969460, 2130969477, 2130969479, 2130969480, 2130969868,
				2130969869, 2130969870, 2130969882, 2130969883, 2130969884};
		attrSet67 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
				2130968681, 2130968682, 2130968683, 2130968756, 2130968911, 2130968912, 2130969139, 2130969247,
				2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255,
				2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263,
				2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271,
				2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279,
				2130969280, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288,
				2130969289, 2130969290, 2130969291, 2130969292, 2130969294, 2130969295, 2130969296, 2130969297,
				2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969305, 2130969310, 2130969393,
				2130969398, 2130969405, 2130969409};
		attrSet68 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968986, 2130968991, 2130969399, 2130969609};
		attrSet69 = new int[]{16842931, 16842996, 16842997, 16843137};
		attrSet70 = new int[]{2130969180, 2130969184, 2130969858};
		attrSet71 = new int[]{16843436, 16843437};
		attrSet72 = new int[]{2130968654, 2130968655, 2130968656, 2130968657, 2130968661};
		attrSet73 = new int[]{2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347};
		attrSet74 = new int[]{16843296, 16843916, 2130969012, 2130969618, 2130969619, 2130969620, 2130969621};
		// The values 2130969593 and 2130969601 at offsets 17 and 18 have no constants.
		// attrSet75Index21 reads the last element, 2130969835.
		attrSet75 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968661, 2130968662, 2130968939,
				2130969020, 2130969162, 2130969164, 2130969165, 2130969166, 2130969168, 2130969169, 2130969565,
				2130969593, 2130969601, 2130969671, 2130969672, 2130969835};
		attrSet76 = new int[]{16842766, 2130968761, 2130969590, 2130969624};
		// The unnamed offsets are 0 (16843277) and 6 (2130969472). The last three elements are the
		// consecutive ids 2130969908 to 2130969910.
		attrSet77 = new int[]{16843277, 2130968661, 2130968968, 2130968969, 2130968970, 2130968971, 2130969472, 2130969547,
				2130969908, 2130969909, 2130969910};
		attrSet78 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969196, 2130969208, 2130969209, 2130969216,
				2130969217, 2130969222};
		// Offsets 8, 9 and 10 hold 2130969593, 2130969601 and 2130969662 and have no constants.
		// attrSet79Index12 reads the last element, 2130969672.
		attrSet79 = new int[]{16843237, 2130968739, 2130968763, 2130968765, 2130968766, 2130968767, 2130968768, 2130969565,
				2130969593, 2130969601, 2130969662, 2130969671, 2130969672};
		// Offset 5 holds 2130968734 and has no constant. attrSet80Index10 reads 2130969876, the
		// value attrSet128 holds alone.
		attrSet80 = new int[]{16843015, 2130968724, 2130968726, 2130968728, 2130968729, 2130968734, 2130968755, 2130968770,
				2130969038, 2130969045, 2130969876};
		attrSet81 = new int[]{2130969663, 2130969664};
		attrSet82 = new int[]{2130968987, 2130968989, 2130968990, 2130968992, 2130969236};
		attrSet83 = new int[]{2130968734, 2130969876};
		attrSet84 = new int[]{2130969593, 2130969601};
		attrSet85 = new int[]{2130969796, 2130969797, 2130969798, 2130969799, 2130969853, 2130969854, 2130969855};
		attrSet86 = new int[]{16843958, 16844159, 2130969315};
		attrSet87 = new int[]{16842804, 16844159, 2130969315};
		attrSet88 = new int[]{2130968661, 2130968807, 2130969228};
		attrSet89 = new int[]{2130969335, 2130969337, 2130969466, 2130969680, 2130969821};
		attrSet90 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
		attrSet91 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
				16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968626, 2130968915,
				2130969168, 2130969169, 2130969475, 2130969607, 2130969843};
		attrSet92 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969534, 2130969673};
		attrSet93 = new int[]{2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969415};
		attrSet94 = new int[]{2130968629, 2130968632, 2130968999, 2130969455, 2130969457, 2130969507, 2130969540, 2130969541,
				2130969542, 2130969864};
		attrSet95 = new int[]{2130969478, 2130969481};
		attrSet96 = new int[]{2130968635, 2130968952, 2130969239, 2130969416, 2130969456, 2130969612};
		attrSet97 = new int[]{2130968972, 2130969240};
		attrSet98 = new int[]{2130969723, 2130969724, 2130969725};
		attrSet99 = new int[]{16843093, 16843097, 16843173, 2130969338, 2130969593};
		attrSet100 = new int[]{2130968615, 2130968661, 2130969020, 2130969194, 2130969195, 2130969200, 2130969201, 2130969205,
				2130969206, 2130969207, 2130969219, 2130969220, 2130969221, 2130969222, 2130969233, 2130969400};
		attrSet101 = new int[]{2130969142, 2130969203, 2130969402, 2130969491, 2130969496, 2130969498, 2130969593, 2130969601};
		attrSet102 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968702, 2130968989, 2130968990, 2130969010,
				2130969020, 2130969142, 2130969195, 2130969197, 2130969199, 2130969200, 2130969201, 2130969202,
				2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214,
				2130969218, 2130969220, 2130969222, 2130969223, 2130969400, 2130969593, 2130969601, 2130969674,
				2130969675, 2130969676, 2130969677, 2130969844};
		attrSet103 = new int[]{2130968802, 2130969721};
		attrSet104 = new int[]{2130968642, 2130968996, 2130968997, 2130968998, 2130969314, 2130969389, 2130969397, 2130969461,
				2130969470, 2130969483, 2130969566, 2130969643, 2130969644, 2130969645, 2130969646, 2130969647,
				2130969845, 2130969846, 2130969847};
		attrSet105 = new int[]{16843126, 16843465, 2130969488};
		attrSet106 = new int[]{2130969659};
		attrSet107 = new int[]{16842972, 16843551, 2130969281, 2130969456, 2130969885};
		attrSet108 = new int[]{2130969370};
		attrSet109 = new int[]{2130969407, 2130969877};
		attrSet110 = new int[]{2130969490, 2130969497};
		attrSet111 = new int[]{16842948, 16842987, 16842993, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081,
				2130969241, 2130969564, 2130969630, 2130969649};
		attrSet112 = new int[]{2130969189};
		attrSet113 = new int[]{2130968691};
		attrSet114 = new int[]{16842804, 16843087, 16843088, 2130968661, 2130968973, 2130968976, 2130969020, 2130969132,
				2130969150, 2130969466, 2130969671, 2130969672, 2130969819};
		attrSet115 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968630, 2130968631,
				2130968644, 2130968651, 2130968661, 2130968809, 2130968905, 2130968975, 2130969137, 2130969142,
				2130969150, 2130969170, 2130969238, 2130969543, 2130969544, 2130969581, 2130969582, 2130969583,
				2130969678, 2130969687, 2130969875, 2130969886};
		attrSet116 = new int[]{2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968940, 2130968941, 2130968942,
				2130968943, 2130968944};
		attrSet117 = new int[]{2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968928, 2130969593,
				2130969601, 2130969671, 2130969672};
		attrSet118 = new int[]{16843039, 16843040, 16843840, 2130968661, 2130968686, 2130968933, 2130969593, 2130969601};
		attrSet119 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969140, 2130969141, 2130969231, 2130969232,
				2130969408, 2130969793, 2130969794, 2130969795, 2130969800, 2130969801, 2130969802, 2130969806,
				2130969807, 2130969808, 2130969809, 2130969810, 2130969814, 2130969815, 2130969816, 2130969849,
				2130969850, 2130969851, 2130969856, 2130969857, 2130969858};
		attrSet120 = new int[]{2130969627, 2130969628, 2130969629};
		attrSet121 = new int[]{16843039, 2130968613, 2130968633, 2130968658, 2130968661, 2130968662, 2130969020, 2130969390,
				2130969593, 2130969601};
		attrSet122 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969528};
		attrSet123 = new int[]{16842960, 2130968913};
		attrSet124 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
		attrSet125 = new int[]{16843161};
		attrSet126 = new int[]{2130968977};
		attrSet127 = new int[]{16843044, 16843045, 16843074, 2130969613, 2130969642, 2130969688, 2130969689, 2130969691,
				2130969803, 2130969804, 2130969805, 2130969848, 2130969860, 2130969861};
		attrSet128 = new int[]{2130969876};
		attrSet129 = new int[]{16842754, 16842994, 16843087};
		// Ids 2130969692 through 2130969713 fill offsets 0 to 21 in order. The element at offset
		// 22 is 2130969715, and the one at offset 24 is 2130969718, because two ids are skipped.
		attrSet130 = new int[]{2130969692, 2130969693, 2130969694, 2130969695, 2130969696, 2130969697, 2130969698, 2130969699,
				2130969700, 2130969701, 2130969702, 2130969703, 2130969704, 2130969705, 2130969706, 2130969707,
				2130969708, 2130969709, 2130969710, 2130969711, 2130969712, 2130969713, 2130969715, 2130969716,
				2130969718, 2130969719, 2130969720};
		// The values at offsets 12 to 15 are 2130969120, 2130969129, 2130969726 and 2130969781.
		// attrSet131Index12 and attrSet131Index14 name offsets 12 and 14; offsets 13 and 15 have
		// no constant.
		attrSet131 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
				16843108, 16843692, 16844165, 2130969120, 2130969129, 2130969726, 2130969781};
		attrSet132 = new int[]{2130969776};
		// The unnamed offsets 62 and 63 hold 2130969593 and 2130969601. attrSet133Index61 reads
		// 2130969533 and attrSet133Index64 reads 2130969652.
		attrSet133 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968707, 2130968708,
				2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716,
				2130968717, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968953,
				2130968954, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032,
				2130969033, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969046,
				2130969047, 2130969051, 2130969144, 2130969145, 2130969146, 2130969147, 2130969153, 2130969154,
				2130969155, 2130969156, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506, 2130969516,
				2130969517, 2130969518, 2130969531, 2130969532, 2130969533, 2130969593, 2130969601, 2130969652,
				2130969653, 2130969654, 2130969655, 2130969656, 2130969657, 2130969658, 2130969684, 2130969685,
				2130969686};
		attrSet134 = new int[]{16842804, 2130969034, 2130969035};
		attrSet135 = new int[]{16842927, 16843072, 2130968725, 2130968817, 2130968818, 2130968916, 2130968917, 2130968918,
				2130968919, 2130968920, 2130968921, 2130969334, 2130969336, 2130969391, 2130969400, 2130969464,
				2130969465, 2130969528, 2130969679, 2130969681, 2130969682, 2130969820, 2130969824, 2130969825,
				2130969826, 2130969827, 2130969828, 2130969829, 2130969831, 2130969832};
		attrSet136 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968661, 2130969610};
		attrSet137 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
				16843770, 16843840, 2130969862};
		attrSet138 = new int[]{16842960, 2130968650, 2130968909, 2130968910, 2130969015, 2130969240, 2130969453, 2130969507,
				2130969650, 2130969863, 2130969865};
		attrSet139 = new int[]{2130968913, 2130969558, 2130969559, 2130969560, 2130969561};
		attrSet140 = new int[]{16842752, 16842970, 2130969492, 2130969495, 2130969791};
		attrSet141 = new int[]{16842964, 2130968661, 2130968662};
		attrSet142 = new int[]{16842948};
		attrSet143 = new int[]{16842960, 16842994, 16842995};
	}
}
