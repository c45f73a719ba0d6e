package com.app.strim.fenrelio.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.Device;
import stub.server.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyFragmentTest {
	private SurveyServer server;

	@Before
	public void startServer() throws Exception {
		server = SurveyServer.startDefault();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void explore() throws Exception {
		Device d = Agent.loggedIn();
		d.run(2000);
		System.out.println("DUMP1\n" + d.dump());
		d.pick("tasklist", 0).run(2000);
		System.out.println("DUMP2\n" + d.dump());
		d.pick("listview", 0).run(5000);
		System.out.println("DUMP3\n" + d.dump());
		android.view.View label = d.find("Stock quantity");
		((android.widget.EditText) ((android.view.ViewGroup) label.getParent()).getChildAt(1)).setText("12");
		org.robolectric.shadows.ShadowLog.stream = System.out;
		d.click("Ambil Foto");
		System.out.println("DUMPC\n" + d.dump());
		java.io.File img = java.io.File.createTempFile("shot", ".jpg");
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(android.graphics.Color.RED);
		try (java.io.FileOutputStream o = new java.io.FileOutputStream(img)) { b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o); }
		d.answer(img);
		d.click("Tanda Tangan");
		System.out.println("DUMP4\n" + d.dump());
		d.swipe("signArea", 10, 10, 200, 100).click("Simpan");
		System.out.println("DUMP5\n" + d.dump());
		d.click("Kirim");
		System.out.println("DUMP6\n" + d.dump());
		d.button("positive");
		System.out.println("DUMP7\n" + d.dump());
		d.until(() -> !server.received("survey/saveNew").isEmpty(), 60000);
		System.out.println("RECEIVED " + server.received("survey/saveNew") + " " + server.received("spring/uploadBase64").size());
	}
}
