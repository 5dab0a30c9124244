/*
 * Holds ten fixed integer series, day1 to day10, as public static arrays that callers read
 * directly. Each has 24 entries and starts with five zeros.
 */
package com.zenmeria.IDT_Wristband;

public class Daliy_data_set {
	
	/**
	 * These fields are public and not final, so any caller can replace or change them, and every
	 * other reader of the class sees the change.
	 */
	public static int[] day1 = {0, 0, 0, 0, 0, 
			20, 103, 1200, 567, 752, 324, 201, 			 			
			4574, 1524, 624, 433, 269, 523, 2541, 			 			
			855, 366, 75, 68, 25  
			};
	
			public static int[] day2 = {
			0, 0, 0, 0, 0, 
			34, 83, 1528, 349, 829, 521, 328, 			 			
			3123, 901, 322, 326, 129, 821, 859, 			 			
			734, 246, 197, 134, 12  
			};
			
			public static int[] day3 = {
			0, 0, 0, 0, 0, 
			8, 223, 2982, 1217, 621, 102, 201, 			 			
			2174, 924, 324, 233, 366, 423, 1041,			 			
			555, 261, 125, 21, 0  
			};
			
			public static int[] day4 = {
			0, 0, 0, 0, 0, 
			65, 174, 1023, 673, 238, 73, 219, 			 			
			2074, 2274, 624, 323, 84, 123, 3501,			 			
			1255, 672, 235, 93, 2  
			};
			
			public static int[] day5 = {
			0, 0, 0, 0, 0, 
			0, 163, 1837, 741, 329, 291, 129, 			 			
			3182, 638, 1224, 333, 169, 323, 2341,			 			
			641, 689, 73, 91, 35 
			};
			
	
    /**
     * day6 through day10 hold the same values as day1. Each is its own array, so writing into one
     * leaves the others unchanged.
     */
    public static int[] day6 = {0, 0, 0, 0, 0, 
    			20, 103, 1200, 567, 752, 324, 201, 			 			
    			4574, 1524, 624, 433, 269, 523, 2541, 			 			
    			855, 366, 75, 68, 25  
    			};
    	
    public static int[] day7 = {0, 0, 0, 0, 0, 
    			20, 103, 1200, 567, 752, 324, 201, 			 			
    			4574, 1524, 624, 433, 269, 523, 2541, 			 			
    			855, 366, 75, 68, 25  
    			};

    	
    public static int[] day8 = {0, 0, 0, 0, 0, 
    			20, 103, 1200, 567, 752, 324, 201, 			 			
    			4574, 1524, 624, 433, 269, 523, 2541, 			 			
    			855, 366, 75, 68, 25  
    			};

    	
    public static int[] day9 = {0, 0, 0, 0, 0, 
    			20, 103, 1200, 567, 752, 324, 201, 			 			
    			4574, 1524, 624, 433, 269, 523, 2541, 			 			
    			855, 366, 75, 68, 25  
    			};

    	
    public static int[] day10 = {0, 0, 0, 0, 0, 
    			20, 103, 1200, 567, 752, 324, 201, 			 			
    			4574, 1524, 624, 433, 269, 523, 2541, 			 			
    			855, 366, 75, 68, 25  
    			};

}
