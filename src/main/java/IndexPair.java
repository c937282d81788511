/**
 * Groups two int arrays, gridIndex and arrayIndex, with no behavior.
 */
public class IndexPair
{
	int[] gridIndex;
	int[] arrayIndex;
}
