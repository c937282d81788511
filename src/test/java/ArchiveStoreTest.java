/*
 * Exercises the save store through a phone started once for the class, with each test using its
 * own archive name and setting the record count before any read or write. An empty record reads
 * back with -1 as its first byte, and reads or writes beyond what exists give null or false.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The save store that the main menu's "continue" reads: records written and read back through MicroEmulator's RMS. */
public class ArchiveStoreTest {
	@BeforeClass
	public static void phone() {
		Phone.start(null);
	}

	@Test
	public void savedRecordReadsBackUntilEmptied() {
		ArchiveStore.setArchiveName("gsfml");
		ArchiveStore.setArchiveAmount((byte) 3, true);
		assertEquals(-1, ArchiveStore.readRecord((byte) 1, 1)[0]);

		// Seven bytes: one byte, a two-byte short and a four-byte int, read back at offsets 0, 1
		// to 2 and 3 to 6.
		ArchiveStore.allocBuffer(7);
		ArchiveStore.putByte((byte) 1);
		ArchiveStore.putShort((short) -300);
		ArchiveStore.putInt(123456789);
		assertTrue(ArchiveStore.writeRecord(ArchiveStore.getBuffer(), (byte) 1));
		byte[] r = ArchiveStore.readRecord((byte) 1, 7);
		assertEquals(1, r[0]);
		assertEquals(-300, ArchiveStore.toShort(r[1], r[2]));
		assertEquals(123456789, ArchiveStore.toInt(r[3], r[4], r[5], r[6]));
		assertNull("a read longer than the record fails", ArchiveStore.readRecord((byte) 1, 8));

		ArchiveStore.emptyRecord((byte) 1);
		assertEquals(-1, ArchiveStore.readRecord((byte) 1, 1)[0]);
	}

	@Test
	public void wrongRecordCountIsResetOnlyWhenAsked() {
		ArchiveStore.setArchiveName("resize");
		ArchiveStore.setArchiveAmount((byte) 2, true);
		// With false, a different count leaves the store at two records, so record 3 does not
		// exist.
		ArchiveStore.setArchiveAmount((byte) 3, false);
		assertNull("kept at two records", ArchiveStore.readRecord((byte) 3, 1));
		ArchiveStore.setArchiveAmount((byte) 3, true);
		assertEquals(-1, ArchiveStore.readRecord((byte) 3, 1)[0]);
	}

	@Test
	public void eachCallClosesTheStoreSoItCanBeDeleted() {
		ArchiveStore.setArchiveName("closed");
		ArchiveStore.setArchiveAmount((byte) 2, true);
		ArchiveStore.setArchiveAmount((byte) 2, true); // the count is right already
		deletes();
		ArchiveStore.setArchiveAmount((byte) 2, true);
		assertNull(ArchiveStore.readRecord((byte) 1, 8)); // the record is shorter
		deletes();
		ArchiveStore.setArchiveAmount((byte) 2, true);
		assertFalse(ArchiveStore.writeRecord(new byte[] {1}, (byte) 9)); // no such record
		deletes();
	}

	/**
	 * After deletion, reading record 1 gives null until a count is set again.
	 */
	static void deletes() {
		ArchiveStore.deleteArchive();
		assertNull("deleted", ArchiveStore.readRecord((byte) 1, 1));
	}
}
