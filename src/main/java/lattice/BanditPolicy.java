/*
 * Keeps per-arm statistics for a multi-armed bandit and picks arms under the rule given by
 * policyType. Type 0 shifts probabilities toward rewarded arms, types 1 and 2 score arms by an
 * upper confidence bound, type 3 keeps exponential weights mixed with uniform exploration, and
 * type 4 only sums rewards. updateReward mutates the shared pullCounts, rewardSums and
 * probabilities arrays that the selectors read, and every selector takes excluded arm indices as
 * decimal strings. initialize must run before selectUcb (types 1 and 2) or sampleArm (type 3),
 * since it creates the history map or the weights they use.
 */
package lattice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class BanditPolicy {
	public int policyType;
	
	  /**
	   * Starts at 1, so the UCB terms never divide by zero and the shares of types 1 and 2 begin
	   * equal.
	   */
	  public int[] pullCounts;
	  private double[] rewardSums;
	  public double[] probabilities;
	  private double learningRate = 0.1;
	  int armCount;
	  
	  
	/**
	 * Exp3-style weights for type 3, created by initialize. gamma is the uniform share that
	 * sampleArm mixes in.
	 */
	private double[] expWeights;
	private double gamma;
	
	/**
	 * Maps an exclusion list to how many times selectUcb has seen an equal list. reset creates it.
	 */
	private Map historyCounts;
	
	public BanditPolicy(int policyType, int armCount) {
		this.policyType = policyType;
		this.armCount =armCount;
		pullCounts= new int[armCount]; for(int i=0; i< armCount;i++) {pullCounts[i] = 1;}
		rewardSums = new double[armCount]; for(int i=0; i< armCount;i++) {rewardSums[i] = 0;}
		probabilities = new double[armCount]; for(int i=0; i< armCount;i++) {probabilities[i] = (double)1/armCount;}
	}
    
	public void initialize() {
	    if (policyType==1 || policyType == 2) {reset();}
	    else if(policyType==3) {
	    	expWeights = new double[armCount]; for(int i=0; i< armCount;i++) {expWeights[i] =1;}
	    	// With 4 arms, 4·ln 4 ≈ 5.545 divided by (e−1)·20000 ≈ 34366 gives ≈ 0.000161, whose
	    	// root makes gamma ≈ 0.0127.
	    	gamma = Math.min(1, Math.sqrt(armCount*Math.log(armCount)/((Math.exp(1)-1)*20000)));
	    }
	}

	
	public double[] updateReward(double rawReward,int arm,int step, double max, double min) {
	    // Normalise the raw reward into [0, 1]; a degenerate range yields a fixed 0.99
	    double convAr = (min != max) ? (rawReward - min) / (max - min) : 0.99;
	    // An infinite raw reward overrides the result with 1, and a NaN from infinite bounds
	    // becomes 0. For example, min 2, max 6 and raw 5 give 0.75.
	    if (Double.isInfinite(rawReward)) { convAr = 1; }
	    if (Double.isNaN(convAr)) { convAr = 0; }
	    double reward = convAr;
	   
	    
	    // The pull is counted for every type before the branch, so types 1 and 2 include it in the
	    // shares below.
	    pullCounts[arm]++;
	    if (Double.isNaN(reward)) { reward = 0; }
	    if (policyType==0) {
	        // count is taken before the update and includes the chosen arm when it is positive, so
	        // the decrease is split over the other positive arms.
	        int count = 0;
	        for (int i = 0; i < armCount; i++) {
	          if (probabilities[i] > 0) { count++; }
	        }
	        // Four arms at 0.25 with reward 1 give Dlt = 0.1·0.75 = 0.075, so the arm rises to
	        // 0.325 and each other arm falls by 0.025 to 0.225.
	        double Dlt = learningRate * reward * (1 - probabilities[arm]);
	        probabilities[arm] = clampProbability(probabilities[arm] + Dlt);
	        for (int i = 0; i < armCount; i++) {
	          if (probabilities[i] > 0 && i != arm && count > 1) {
	            probabilities[i] = clampProbability(probabilities[i] - (Dlt / (count - 1)));
	          }
	        }
	      }else if (policyType==1 || policyType==2) {
	        rewardSums[arm] = rewardSums[arm] + reward;
	        int count = 0;
	        for (int i = 0; i < armCount; i++) {
	          count = count+pullCounts[i];
	        }
	        for (int i = 0; i < armCount; i++) {
	          // With pull counts 1, 1 and 2 the probabilities become 0.25, 0.25 and 0.5.
	          probabilities[i] = (double) pullCounts[i] / count;
	        }
	      }else if (policyType==3) {

	        
	          // Dividing by the probability sampleArm last gave this arm keeps rarely drawn arms
	          // from being under-credited.
	          double est = reward / probabilities[arm];
	          for (int i = 0; i < armCount; i++) {
	        	double x = expWeights[i];
	            if (i == arm) {
	              expWeights[i] *= Math.exp(gamma * est / armCount);
	            } else {
	              expWeights[i] *= Math.exp(gamma * 0 / armCount);
	            }
	            // An overflowing weight is put back to its value before this step.
	            if (Double.isInfinite(expWeights[i])) {expWeights[i]= x;}
	          }
	      }else if (policyType==4) {
	    	  rewardSums[arm] = rewardSums[arm] + reward;
	      	
	      }	   
	      return probabilities;
	 }
	
	/**
	 * excluded lists excluded arms as decimal strings. Ties go to the later index, and 0 is
	 * returned when every arm is excluded.
	 */
	public int selectMaxProbability(ArrayList excluded) {
		double max = 0;
		int index = 0;
		for(int i=0;i< armCount;i++) {
			if(max <= probabilities[i]) {
				if(!excluded.contains(String.valueOf(i))) {
					index = i; max = probabilities[i];
				}
			}
		}
		return index;
	}
    public int selectUcb(ArrayList excluded, int time) {
      int maxIndex = -1;
      double maxValue = 0; 
      int ct=0;
    
      // The list itself is the key, so an ArrayList with equal contents counts as the same
      // history. ct is the number of earlier calls with that list.
      if(historyCounts.containsKey(excluded)) {
    	  ct = (int) historyCounts.get(excluded);
      }
      historyCounts.put(excluded, ct+1);
      for (int arm = 0; arm < armCount; arm++) {
        double armIndex =0;
        if(policyType==1) {
        	// For example, a sum of 3 over 4 pulls at time 9 gives 0.75 + sqrt(2·2.303/4) ≈ 1.823.
        	armIndex = rewardSums[arm] / pullCounts[arm] + Math.sqrt(2 * Math.log(time+ 1)/ pullCounts[arm]);
        }else {
        	// Type 2 uses the per-list call count in place of time.
        	armIndex = rewardSums[arm] / pullCounts[arm] + Math.sqrt(2 * Math.log(ct+ 1)/ pullCounts[arm]);
        }
        // Ties go to the later arm. An arm scoring below 0 never beats the initial maxValue.
        if ((armIndex >= maxValue) && (!excluded.contains(String.valueOf(arm)))){
          maxIndex = arm;
          maxValue = armIndex;         
        }
      }
      // No arm qualified, so the last non-excluded arm is taken, or -1 if every arm is excluded.
      if (maxIndex == -1) {
        for (int i = 0; i < armCount; i++) {
          if (!excluded.contains(String.valueOf(i))) {
            maxIndex = i;
          }
        }
        return maxIndex;
      } else {
        return maxIndex;
     }
      
    }
	public int selectMostPulled(ArrayList excluded ) {
    	int index = 0; int numbPulls = 0;
    	for (int i=0;i<armCount;i++) {
    		// Ties go to the earlier arm. Because counts start at 1, any non-excluded arm beats
    		// the initial 0.
    		if(pullCounts[i]>numbPulls && !excluded.contains(String.valueOf(i))) {
    			numbPulls = pullCounts[i]; index = i;
    		}
    	}
    	    return index;
    }
    
	public void reset() {
		rewardSums = new double[armCount]; for(int i=0; i< armCount;i++) {rewardSums[i] = 0;}
	    historyCounts = new HashMap();
	}
	
	
	public int sampleArm(ArrayList excluded) {
		double sum = 0;  
		for(int i=0;i<armCount;i++) {
			sum +=expWeights[i];
		}
		for(int i=0;i<armCount;i++) {
			// Two equal weights with gamma 0.1 give each arm 0.9·0.5 + 0.05 = 0.5.
			probabilities[i] = (1 - gamma) * (expWeights[i] / sum) + (gamma / armCount);
		}
		double rand = Math.random();
	    double total = probabilities[0];
	    // If the draw lands in an excluded arm's band the walk continues, so that arm's mass
	    // passes to the next non-excluded arm.
	    for (int i = 0; i < armCount; i++) {
	    	if (rand <= total && !excluded.contains(String.valueOf(i))) {
	    		return i;
	    	} else if(i!=armCount-1) {
	        total += probabilities[i + 1];}
	    }
	    // Reached when rounding leaves the total below the draw or only excluded arms follow it.
	    for(int i=0;i<armCount;i++) {
	    	if(!excluded.contains(String.valueOf(i))) {return i;}
	    }
	    return -1;
	 }
	
	
	public int  selectTopProbability(ArrayList excluded) {
	    int index = 0;
	    double ind = 0;
	    for (int i = 0; i < armCount; i++) {	
	    	if(probabilities[i] >= ind && !excluded.contains(String.valueOf(i))) {
					index = i;
			        ind = probabilities[i];
				
			}
		}
		return index;
	}

	public int selectRandom(ArrayList excluded) {
	double rand = 0;	
	int i=0;
	do{
		// The index is redrawn while excluded, so each allowed arm is equally likely.
		rand = Math.floor(Math.random()*armCount);
	}while(excluded.contains(String.valueOf((int) rand)));
		if(!excluded.contains(String.valueOf((int) rand))) {
			i = (int) Math.floor(rand);
		}else {
			for(int j=0;j < armCount; j++) {
				if(!excluded.contains(String.valueOf(j))) {
					return j;
				}
			}
		}
		return i;
	}

	
	
	private static double clampProbability(double p) {
		if (p > 1) {
			p = 1;
		}
		if (p < 0) {
			p = 0;
		}
		// Rounds to five decimals, so 0.3250004 becomes 0.325.
		return Math.round(p * 100000.0) / 100000.0;
	}
}
