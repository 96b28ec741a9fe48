package app.core;

import kotlin.Pair;
import kotlin.Triple;
import java.util.Comparator;
import java.util.Map;

public final class CandidateOrder implements Comparator {
    public final int mode;


    public CandidateOrder(int mode) {
        this.mode = mode;
    }	


    @Override
    public final int compare(Object obj, Object obj1) {
		switch (mode) {
		case 0:
			return TextUtilsKt.compareNullable(Integer.valueOf(((Candidate) obj1).frequency), Integer.valueOf(((Candidate) obj).frequency));
		case 1:
			return TextUtilsKt.compareNullable(Integer.valueOf(((Candidate) obj1).frequency), Integer.valueOf(((Candidate) obj).frequency));
		case 2:
			return TextUtilsKt.compareNullable(Integer.valueOf(((Candidate) obj1).frequency), Integer.valueOf(((Candidate) obj).frequency));
		case 3: {
			return TextUtilsKt.compareNullable((Comparable) ((Map.Entry) obj1).getValue(), (Comparable) ((Map.Entry) obj).getValue());
		}
		case 4: {
			return TextUtilsKt.compareNullable((Integer) ((Triple) obj).getThird(), (Integer) ((Triple) obj1).getThird());
		}
		case 5: {
			return TextUtilsKt.compareNullable((Long) ((Pair) obj1).getSecond(), (Long) ((Pair) obj).getSecond());
		}
			
		default:
			return TextUtilsKt.compareNullable(Integer.valueOf(((Candidate) obj1).frequency), Integer.valueOf(((Candidate) obj).frequency));
			
		}
	}	
	

}
