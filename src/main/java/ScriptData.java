/**
 * Holds one script record: kind, counters, offsets, code, text and values.
 */
public class ScriptData {
   short kind;
   int count;
   int offset;
   int length;
   int code;
   String text = "";
   int[] values;
}
