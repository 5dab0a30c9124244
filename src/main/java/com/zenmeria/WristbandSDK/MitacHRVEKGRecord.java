/*
 * Copies an EKG/HRV result into a Serializable subclass through its setters, from either of two
 * source types. The copy from the wristband type takes the RR intervals as they are and includes
 * the lead-off flag. The copy from the data type parses its comma-separated RR interval string
 * into an int array and does not copy the lead-off flag.
 */
package com.zenmeria.WristbandSDK;

import com.zenmeria.walking.sdk.wristband.MitacHRVEKG;

import java.io.Serializable;
import java.util.Arrays;

public class MitacHRVEKGRecord extends MitacHRVEKG implements Serializable{
    private static final long serialVersionUID = 7108673645871088589L;

    public MitacHRVEKGRecord() {}
    
    public MitacHRVEKGRecord(MitacHRVEKG mitacHRVEKG) {
    	super();
    	setId(mitacHRVEKG.getId());
        setAnsAge(mitacHRVEKG.getAnsAge());
        setBalance(mitacHRVEKG.getBalance());
        setEnergy(mitacHRVEKG.getEnergy());
        setHeartRate(mitacHRVEKG.getHeartRate());
        setStress(mitacHRVEKG.getStress());
        setLeadoff(mitacHRVEKG.isLeadoff());
        setSuccess(mitacHRVEKG.isSuccess());
        setFinalRRInterval(mitacHRVEKG.getFinalRRInterval());
        setQi(mitacHRVEKG.getQi());
    }
    
    public MitacHRVEKGRecord(com.zenmeria.walking.sdk.data.MitacHRVEKG mitacHRVEKG) {
    	super();
    	setId(mitacHRVEKG.getId());
        setAnsAge(mitacHRVEKG.getAnsAge());
        setBalance(mitacHRVEKG.getBalance());
        setEnergy(mitacHRVEKG.getEnergy());
        setHeartRate(mitacHRVEKG.getHeartRate());
        setStress(mitacHRVEKG.getStress());
        setSuccess(mitacHRVEKG.isSuccess());
        
        // parse the comma-separated RR intervals, skipping empty entries
        int[] rrIntervals = null;
        String rrInterval = mitacHRVEKG.getFinalRRInterval();
        // A null string leaves the intervals null, while an empty string splits into one empty
        // token and yields a zero-length array.
        if (rrInterval != null) {
        	String[] temp_Rate = rrInterval.split(",");
        	if (temp_Rate != null && temp_Rate.length > 0) {
        		// Empty middle tokens are skipped and the array is trimmed to the parsed count, so
        		// "800,,810" becomes [800, 810]. parseInt throws NumberFormatException on
        		// any non-numeric token, including one padded with spaces.
        		rrIntervals = new int[temp_Rate.length];
        		int index = 0;
            	for (String rate : temp_Rate) {
            		// Leading empty tokens, as in ",800", are skipped here; trailing ones never
            		// appear because String.split drops them.
            		if (!rate.isEmpty()) {
            			rrIntervals[index++] = Integer.parseInt(rate);		
            		}
            	}
            	rrIntervals = Arrays.copyOf(rrIntervals, index);
        	}
        	
        }
        
        setFinalRRInterval(rrIntervals);
        setQi(mitacHRVEKG.getQi());
    }
    
}
