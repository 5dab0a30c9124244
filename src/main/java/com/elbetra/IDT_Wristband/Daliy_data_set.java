/*
 * Supplies fixed sample step counts as ten public static int arrays of 24 entries, with one entry
 * per hour from 0 to 23. Each array starts as all zeros and is filled by its own static block,
 * which runs when the class is first initialized. Any hour a block does not assign stays 0. The
 * arrays are public, static and not final, so a change made through one reference is seen by every
 * other reader.
 */
package com.elbetra.IDT_Wristband;

public class Daliy_data_set {
	
//	hourly sample step data, one array per day
	public static int[] day1 = new int[24];
	static {
		// Hours 0 to 4 stay 0. The assigned hours of this array add up to 15044 steps, with a peak
		// of 4574 at hour 12.
		day1[5] = 20;
		day1[6] = 103;
		day1[7] = 1200;
		day1[8] = 567;
		day1[9] = 752;
		day1[10] = 324;
		day1[11] = 201;
		day1[12] = 4574;
		day1[13] = 1524;
		day1[14] = 624;
		day1[15] = 433;
		day1[16] = 269;
		day1[17] = 523;
		day1[18] =2541;
		day1[19] = 855;
		day1[20] = 366;
		day1[21] = 75;
		day1[22] = 68;
		day1[23] = 25;

	}
	/**
	 * Fills the same hours as day1, 5 through 23, but with different counts.
	 */
	public static int[] day2 = new int[24];
	static {
		day2[5] = 34;
		day2[6] = 83;
		day2[7] = 1528;
		day2[8] = 349;
		day2[9] = 829;
		day2[10] = 521;
		day2[11] = 328;
		day2[12] = 3123;
		day2[13] = 901;
		day2[14] = 322;
		day2[15] = 326;
		day2[16] = 129;
		day2[17] = 821;
		day2[18] = 859;
		day2[19] = 734;
		day2[20] = 246;
		day2[21] = 197;
		day2[22] = 134;
		day2[23] = 12;
	}
	/**
	 * Hour 23 is never assigned here, so it stays 0 along with hours 0 to 4.
	 */
	public static int[] day3 = new int[24];
	static {
		day3[5] = 8;
		day3[6] = 223;
		day3[7] = 2982;
		day3[8] = 1217;
		day3[9] = 621;
		day3[10] = 102;
		day3[11] = 201;
		day3[12] = 2174;
		day3[13] = 924;
		day3[14] = 324;
		day3[15] = 233;
		day3[16] = 366;
		day3[17] = 423;
		day3[18] = 1041;
		day3[19] = 555;
		day3[20] = 261;
		day3[21] = 125;
		day3[22] = 21;

	}
	
	/**
	 * The two largest counts here are at hours 13 and 18, at 2274 and 3501.
	 */
	public static int[] day4 = new int[24];
	static {
		day4[5] = 65;
		day4[6] = 174;
		day4[7] = 1023;
		day4[8] = 673;
		day4[9] = 238;
		day4[10] = 73;
		day4[11] = 219;
		day4[12] = 2074;
		day4[13] = 2274;
		day4[14] = 624;
		day4[15] = 323;
		day4[16] = 84;
		day4[17] = 123;
		day4[18] = 3501;
		day4[19] = 1255;
		day4[20] = 672;
		day4[21] = 235;
		day4[22] = 93;
		day4[23] = 2;

	}
	/**
	 * Filling starts at hour 6, so hour 5 stays 0 as well as hours 0 to 4.
	 */
	public static int[] day5 = new int[24];
	static {
		day5[6] = 163;
		day5[7] = 1837;
		day5[8] = 741;
		day5[9] = 329;
		day5[10] = 291;
		day5[11] = 129;
		day5[12] = 3182;
		day5[13] = 638;
		day5[14] = 1224;
		day5[15] = 333;
		day5[16] = 169;
		day5[17] = 323;
		day5[18] = 2341;
		day5[19] = 641;
		day5[20] = 689;
		day5[21] = 73;
		day5[22] = 91;
		day5[23] = 35;

	}
	/**
	 * This array and day7 to day10 repeat day1's values exactly, so each also totals 15044.
	 */
	public static int[] day6 = new int[24];
	static {
		day6[5] = 20;
		day6[6] = 103;
		day6[7] = 1200;
		day6[8] = 567;
		day6[9] = 752;
		day6[10] = 324;
		day6[11] = 201;
		day6[12] = 4574;
		day6[13] = 1524;
		day6[14] = 624;
		day6[15] = 433;
		day6[16] = 269;
		day6[17] = 523;
		day6[18] =2541;
		day6[19] = 855;
		day6[20] = 366;
		day6[21] = 75;
		day6[22] = 68;
		day6[23] = 25;

	}
	public static int[] day7 = new int[24];
	static {
		day7[5] = 20;
		day7[6] = 103;
		day7[7] = 1200;
		day7[8] = 567;
		day7[9] = 752;
		day7[10] = 324;
		day7[11] = 201;
		day7[12] = 4574;
		day7[13] = 1524;
		day7[14] = 624;
		day7[15] = 433;
		day7[16] = 269;
		day7[17] = 523;
		day7[18] =2541;
		day7[19] = 855;
		day7[20] = 366;
		day7[21] = 75;
		day7[22] = 68;
		day7[23] = 25;

	}
	public static int[] day8 = new int[24];
	static {
		day8[5] = 20;
		day8[6] = 103;
		day8[7] = 1200;
		day8[8] = 567;
		day8[9] = 752;
		day8[10] = 324;
		day8[11] = 201;
		day8[12] = 4574;
		day8[13] = 1524;
		day8[14] = 624;
		day8[15] = 433;
		day8[16] = 269;
		day8[17] = 523;
		day8[18] =2541;
		day8[19] = 855;
		day8[20] = 366;
		day8[21] = 75;
		day8[22] = 68;
		day8[23] = 25;

	}
	public static int[] day9 = new int[24];
	static {
		day9[5] = 20;
		day9[6] = 103;
		day9[7] = 1200;
		day9[8] = 567;
		day9[9] = 752;
		day9[10] = 324;
		day9[11] = 201;
		day9[12] = 4574;
		day9[13] = 1524;
		day9[14] = 624;
		day9[15] = 433;
		day9[16] = 269;
		day9[17] = 523;
		day9[18] =2541;
		day9[19] = 855;
		day9[20] = 366;
		day9[21] = 75;
		day9[22] = 68;
		day9[23] = 25;

	}
	/**
	 * The class has no methods, so readers index these fields directly by hour.
	 */
	public static int[] day10 = new int[24];
	static {
		day10[5] = 20;
		day10[6] = 103;
		day10[7] = 1200;
		day10[8] = 567;
		day10[9] = 752;
		day10[10] = 324;
		day10[11] = 201;
		day10[12] = 4574;
		day10[13] = 1524;
		day10[14] = 624;
		day10[15] = 433;
		day10[16] = 269;
		day10[17] = 523;
		day10[18] =2541;
		day10[19] = 855;
		day10[20] = 366;
		day10[21] = 75;
		day10[22] = 68;
		day10[23] = 25;

	}
}
