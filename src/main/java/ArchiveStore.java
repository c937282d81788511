/*
 * Persists fixed slots of bytes in a MIDP record store and packs numbers into a shared byte
 * buffer. setArchiveName must run first, since every store call opens the store by that static
 * name. setArchiveAmount then creates the slots, each as a one-byte record holding -1, and
 * emptyRecord writes that marker back later. writeRecord, readRecord and emptyRecord open, use and
 * close the store on each call, so no handle is kept between calls; on failure they print the
 * error, and the first two return false or null. The buffer methods write little-endian values at
 * a shared cursor, and toShort and toInt rebuild them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ArchiveStore
{
	private static String recordStoreName = null;
	/**
	 * Holds the last requested slot count, and is set even when creating the store then fails.
	 */
	private static byte archiveAmount = 0;
	/**
	 * Shared by every put method and null until allocBuffer runs, so a put before that throws
	 * NullPointerException.
	 */
	private static byte[] buffer;
	/**
	 * Next write position; as a short it cannot pass 32767, which limits how much of a larger
	 * buffer can be filled.
	 */
	private static short bufferIndex = 0;

	//FUNCTION////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void setArchiveName(String name)
	{
		recordStoreName = name;
	}
	
	public static void setArchiveAmount(byte amount,boolean DEBUG_RESET)
	{
		archiveAmount = amount;
		try
		{
			// A single -1 byte is the empty-slot marker, the same value emptyRecord writes.
			byte[] b = new byte[]{-1};
			RecordStore rs1 = RecordStore.openRecordStore(recordStoreName,true);//open
			// Only a store with no records is filled; a store whose count already equals amount is
			// closed untouched, so saved data survives.
			if(rs1.getNumRecords() == 0)//new obj
			{
				for(int i = 0; i < amount; i++)
				{
					rs1.addRecord(b,0,b.length);
				}
				rs1.closeRecordStore();
			}
			else
			if(rs1.getNumRecords() != amount)
			{
				// With DEBUG_RESET the whole store is deleted and rebuilt, losing every saved
				// record; without it the mismatch is only printed and the store is left as it was.
				if(DEBUG_RESET)
				{
					rs1.closeRecordStore();
					RecordStore.deleteRecordStore(recordStoreName);
					RecordStore rs2 = RecordStore.openRecordStore(recordStoreName,true);
					for(int i = 0; i < amount; i++)
					{
						rs2.addRecord(b,0,b.length);
					}
					rs2.closeRecordStore();
				}
				else
				{
					rs1.closeRecordStore();
					System.out.println("SetArchiveAmount Error: RecordStore.getNumRecords() != "+amount);
				}
			}
			else
				rs1.closeRecordStore();
		}
		catch(Exception e)
		{
			System.out.println("SetArchiveAmount Error:"+e.toString());
		}
	}
	
	public static void deleteArchive()
	{
		try
		{
			RecordStore.deleteRecordStore(recordStoreName);
		}
		catch(Exception e)
		{
			System.out.println("DeleteArchive Error:"+e.toString());
		}
	}
	
	public static byte getArchiveAmount()
	{
		return archiveAmount;
	}
	
	public static String getArchiveName()
	{
		return recordStoreName;
	}
	
	/**
	 * Copies array byte by byte into a new record body and replaces record index with it, so the
	 * record's length becomes array.length. Opening with create false means a missing store, or an
	 * index that is not an existing record ID, throws and yields false.
	 */
	public static boolean writeRecord(byte[] array,byte index)
	{
		RecordStore recordStore = null;
		try
		{
			ByteArrayOutputStream byteArrayOutputStream = null;//buffer
			DataOutputStream dataOutputStream = null;
			byteArrayOutputStream = new ByteArrayOutputStream();//create
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			for(int i = 0; i < array.length; i++)
			{
				dataOutputStream.writeByte(array[i]);
			}
			byte[] buffer = byteArrayOutputStream.toByteArray();
			dataOutputStream.close();
			byteArrayOutputStream.close();			
			recordStore = RecordStore.openRecordStore(recordStoreName,false);//open	
			recordStore.setRecord(index,buffer,0,buffer.length);
			recordStore.closeRecordStore();		
			return true;
		}
		catch(Exception e)
		{
			System.out.println("SetArchiveRecordByte Error:"+e.toString()+" Index:"+index);
			closeStore(recordStore);
			return false;
		}
	}
	
	/**
	 * Reads the first length bytes of record index and ignores any extra. A shorter record, such
	 * as an empty slot holding one -1 byte read with length 4, makes readByte throw at the second
	 * byte, so the call prints and returns null.
	 */
	public static byte[] readRecord(byte index,int length)
	{
		RecordStore recordStore = null;
		try
		{
			recordStore = RecordStore.openRecordStore(recordStoreName,false);//open	
			byte[] record = recordStore.getRecord(index);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			byte[] array = new byte[length];
			for(int i = 0; i < array.length; i++)
			{
				array[i] = dataInputStream.readByte();
			}	
			byteArrayInputStream.close();
			dataInputStream.close();	
			recordStore.closeRecordStore();	
			return array;
		}
		catch(Exception e)
		{
			System.out.println("GetArchiveRecordByte Error:"+e.toString()+" Index:"+index+" Length:"+length);
			closeStore(recordStore);
			return null;
		}
	}
	
	/**
	 * Keeps the record ID but shrinks its body back to the one-byte -1 marker.
	 */
	public static void emptyRecord(byte index)
	{
		RecordStore recordStore = null;
		try
		{
			byte[] b = new byte[]{-1};
			recordStore = RecordStore.openRecordStore(recordStoreName,false);//open	
			recordStore.setRecord(index,b,0,b.length);
			recordStore.closeRecordStore();				
		}
		catch(Exception e)
		{
			System.out.println("EmptyArchiveRecord Error:"+e.toString());
			closeStore(recordStore);
		}
	}

	//closes a store that an error left open
	private static void closeStore(RecordStore recordStore)
	{
		try
		{
			if(recordStore != null)
				recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
		}
	}
	
	//copies record fileIndex into record value
	public static boolean writeRecordValue(byte fileIndex,short fileLength,byte value)
	{
        	// A failed read gives null, and the && then skips the write, so the target record is
        	// left unchanged.
        	byte[] fileBuffer = readRecord(fileIndex,fileLength);
		return fileBuffer != null && writeRecord(fileBuffer,value);
	}
	
	//BUFFER//
	public static void allocBuffer(int size)
	{
		resetBuffer();
		buffer = new byte[size];
	}
	
	public static void resetBuffer()
	{
		if(ArchiveStore.buffer != null)
			ArchiveStore.buffer = null;
		bufferIndex = 0;
	}
	
	public static byte[] getBuffer()
	{
		return buffer;
	}
	
	public static void putByte(byte b)
	{
		// Throws ArrayIndexOutOfBoundsException once bufferIndex reaches the size given to
		// allocBuffer.
		buffer[bufferIndex++] = b;
	}
	
	public static void putShort(short s)
	{
		// Low byte first: 0x1234 stores 0x34 then 0x12; the shift sign-extends a negative short,
		// but the mask keeps only the wanted byte.
		buffer[bufferIndex++] = (byte)((int)s     & 0xFF);
		buffer[bufferIndex++] = (byte)((int)s>>8  & 0xFF);		
	}
	
	public static void putInt(int i)
	{
		buffer[bufferIndex++] = (byte)((int)i     & 0xFF);
		buffer[bufferIndex++] = (byte)((int)i>>8  & 0xFF);
		buffer[bufferIndex++] = (byte)((int)i>>16 & 0xFF);
		buffer[bufferIndex++] = (byte)((int)i>>24 & 0xFF);
	}
	
	public static short toShort(byte one,byte two)
	{
		// Inverse of putShort; each byte is masked because Java sign-extends it, so one = -1 would
		// otherwise set every high bit. Example: toShort(0x34,0x12) gives 0x1234.
		return (short)(((short)one&0xFF) | ((short)two<<8&0xFF00));
	}
	
	public static int toInt(byte one,byte two,byte three,byte four)
	{
		// Inverse of putInt: toInt(1,2,0,0) is 1 + 2*256 = 513.
		return ((int)one&0xFF) | ((int)two<<8&0xFF00) | ((int)three<<16&0xFF0000) | ((int)four<<24&0xFF000000);
	}

}
