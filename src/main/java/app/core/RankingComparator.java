package app.core;

import app.keyboard.setup.DictionaryStore;
import kotlin.jvm.internal.Ref;
import java.util.Comparator;
import java.util.Map;

// Mode 0 orders indices by the words they point to, mode 1 orders map entries by a CandidateOrder and then by key,
// any other mode orders candidates by frequency weighted with the typo distance, highest first.
public final class RankingComparator implements Comparator {
    public final Object context;
    public final int mode;

	public RankingComparator(int mode, Object context) {
        this.mode = mode;
        this.context = context;
    }	


    @Override
    public final int compare(Object first, Object second) {
		switch (mode) {
		case 0:		
			return TextUtilsKt.compareNullable(((String[]) ((Ref.ObjectRef) context).element)[((Number) first)
					.intValue()],		
					((String[]) ((Ref.ObjectRef) context).element)[((Number) second)
							.intValue()]);
		case 1: {
			int i = ((CandidateOrder) context).compare(first, second);
			if (i != 0)
				return i;
			return TextUtilsKt.compareNullable((Comparable) ((Map.Entry) first).getKey(), (Comparable) ((Map.Entry) second).getKey());
		}
		default:
			double secondScore = ((Candidate) second).frequency
	                * DictionaryStore.typoDistance((String) context, ((Candidate) second).word);
	            double firstScore = ((Candidate) first).frequency
	                * DictionaryStore.typoDistance((String) context, ((Candidate) first).word);
	            return TextUtilsKt.compareNullable(Double.valueOf(secondScore), Double.valueOf(firstScore));
		
		}
	}


}
