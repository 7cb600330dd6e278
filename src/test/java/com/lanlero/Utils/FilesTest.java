/*
 * Checks the file explorer's list adapter and the MIME_TYPE extension tables against real
 * temporary files. The adapter test selects several adjacent rows, deletes them, and checks both
 * the list and the disk. The type test maps extensions to MIME types, icon names and view intents,
 * including uppercase, unknown and missing cases. It then checks that each icon name in the table
 * has a drawable resource.
 */
package com.lanlero.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanlero.adapter.GNExplorerListAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The explorer's deletion of selected rows, and the file types it shows and opens. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void deletesEverySelectedRowNextToEachOther() throws Exception {
		// Rows 1 to 3 are selected next to each other, so the deletion must not skip a row after
		// removing its neighbour.
		File[] files = { folder.newFile("a.txt"), folder.newFile("b.txt"), folder.newFile("c.txt"), folder.newFile("d.txt") };
		GNExplorerListAdapter adapter = new GNExplorerListAdapter(files, null);
		adapter.getListData().get(1).mSelected = true;
		adapter.getListData().get(2).mSelected = true;
		adapter.getListData().get(3).mSelected = true;
		adapter.delete();
		// Only the unselected first row remains, and its file is the only one left on disk.
		assertEquals(1, adapter.getCount());
		assertEquals("a.txt", adapter.getListData().get(0).mFile.getName());
		assertTrue(files[0].exists());
		assertFalse(files[1].exists() || files[2].exists() || files[3].exists());
	}

	@Test
	public void fileTypesByExtension() throws Exception {
		assertEquals("image/png", MIME_TYPE.getAdapterByFileType(".png"));
		// An uppercase extension still maps to the lowercase icon name.
		assertEquals("pdf", MIME_TYPE.getIconTypeByFileType(".PDF"));
		Intent open = MIME_TYPE.getIntent(folder.newFile("REPORT.PDF").getPath());
		assertEquals("application/pdf", open.getType());
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The File overload of getIntent falls back to the wildcard type for an unknown extension.
		assertEquals("*/*", MIME_TYPE.getIntent(folder.newFile("data.xyz")).getType());
		assertEquals("unknown", MIME_TYPE.getIconTypeByFileType(".xyz"));
		// A directory's extension, as getExt gives it, maps to the folder icon.
		assertEquals("folder", MIME_TYPE.getIconTypeByFileType("." + MIME_TYPE.getExt(folder.getRoot())));
		// A path to a file that does not exist gives no intent.
		assertNull(MIME_TYPE.getIntent(new File(folder.getRoot(), "missing.txt").getPath()));
		// Each table row's second column must name an existing drawable "explorer_" + name,
		// because 0 means the identifier was not found. The row's first column is used as the
		// failure message.
		for (String[] type : MIME_TYPE.mime_type)
			assertNotEquals(type[0], 0, RuntimeEnvironment.getApplication().getResources()
					.getIdentifier("explorer_" + type[1], "drawable", "aldaza.rdp.aldaza.esl"));
	}
}
