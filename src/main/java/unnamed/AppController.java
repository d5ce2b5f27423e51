package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.d3s.main.YBMidlet;

public final class AppController {
	private static AppController instance;
	public YBMidlet midlet;
	public ScreenManager canvasManager;
	public ChatClient session;
	public MainCanvas mainCanvas;
	public static int presenceDefault;
	public static int presenceOnline;
	public boolean widgetListDefaultsSent;
	public boolean isMenuVisible;
	public int presence;
	public String customStatusMsg;
	public String password;
	public String senderName;
	public String defaultTheme;
	public short enrollStatus;
	public String title;
	public List iconList;
	public String themeName;
	public Image otherIMIcon;
	private boolean firstRun;
	public Vector registerNumbers;
	public boolean chatHistoryEnabled;
	public boolean photoHistoryEnabled;
	public int maxHistory;
	public boolean rememberPassword;
	public boolean showAvatar;
	public String appName;
	public Vector widgetInfos;
	public Vector photoHistoryList;
	public Vector themeList;
	public Vector customStatusList;
	public Vector otherIMList;
	public Vector widgetLists;
	public Vector bookmarkRooms;
	public Vector ignoreList;
	public Hashtable chatHistoryMap;
	public Hashtable avatarRegistry;
	public Hashtable resourceMap;
	public Image myAvatar;
	public boolean widgetBuffering;
	public Vector pendingWidgets;
	public KeyValueList widgetBuffer;
	public String platform;
	public boolean pendingFlag;
	public String[] broadcastRecipients;
	public boolean started;
	public boolean initialized;
	public String statusText;
	public Vector comboItems;
	public AttributeTable comboListener;
	public String imTitle;
	public boolean downloading;
	public boolean logSent;

	public AppController() {
		this.canvasManager = ScreenManager.getInstance();
		this.session = ChatClient.getInstance();
		this.isMenuVisible = false;
		this.presence = AppController.presenceDefault;
		this.customStatusMsg = "";
		this.defaultTheme = "default ";
		this.enrollStatus = 0;
		this.iconList = null;
		this.firstRun = true;
		this.chatHistoryEnabled = false;
		this.photoHistoryEnabled = false;
		this.maxHistory = 10;
		this.rememberPassword = false;
		this.showAvatar = true;
		this.password = "";
		this.appName = "YBerani_beda 7b";
		this.widgetBuffering = false;
		this.pendingFlag = false;
		this.statusText = "";
		this.pendingWidgets = new Vector();
		this.widgetListDefaultsSent = false;
		this.initialized = true;
		new Vector();
		this.resourceMap = new Hashtable();
	}

	public static AppController getInstance() {
		if (instance == null) {
			instance = new AppController();
		}
		return instance;
	}

	private void loadImages() {
		try {
			Theme theme = Theme.getInstance();
			ImageCache cache;
			(cache = ImageCache.getInstance()).putImage("cht", Image.createImage("/image/cht.png"));
			cache.putImage("envelope", Image.createImage("/image/envelope.png"));
			cache.putImage("newcht", Image.createImage("/image/newcht.png"));
			cache.putImage("avatar", cache.loadImage(theme.getImagePath("avatar")));
			int availableWidth = this.canvasManager.screenWidth - 10;
			int availableHeight = this.canvasManager.screenHeight - 10;
			int frameWidth = availableWidth;
			if (availableWidth > 230) {
				frameWidth = 230;
			}
			int frameHeight = availableHeight;
			if (availableHeight > 310) {
				frameHeight = 310;
			}
			Image image;
			if ((image = cache.loadImage(theme.getImagePath("frameImage"))).getHeight() < frameHeight) {
				this.statusText = "by pelangi";
				image = ImageUtil.createResizedImage(image, frameWidth, frameHeight);
			}
			cache.putImage("frameImage", image);
			int width = image.getWidth();
			cache.putImage("framebottom", ImageUtil.createResizedImage(cache.loadImage(theme.getImagePath("framebottom")), width, 5));
			int formAvailableWidth = this.canvasManager.screenWidth - 20;
			int formAvailableHeight = this.canvasManager.screenHeight * 80 / 100;
			int formWidth = formAvailableWidth;
			if (formAvailableWidth > 230) {
				formWidth = 230;
			}
			int formHeight = formAvailableHeight;
			if (formAvailableHeight > 310) {
				formHeight = 310;
			}
			Image formImage;
			if ((formImage = cache.loadImage(theme.getImagePath("formscreen"))).getHeight() < formHeight) {
				formImage = ImageUtil.createResizedImage(formImage, formWidth, formHeight);
			}
			cache.putImage("formscreen", formImage);
			cache.putImage("fold", Image.createImage(theme.getImagePath("fold")));
			cache.putImage("fileFolder", Image.createImage(theme.getImagePath("fileFolder")));
			cache.putImage("fileImage", Image.createImage(theme.getImagePath("fileImage")));
			System.gc();
		} catch (IOException ex) {
		}
	}

	public final Display getDisplay() {
		return this.midlet.getDisplay();
	}

	private void showSplash(int n, int n2) {
		this.canvasManager.register("SplashCanvas", new SplashScreen(0, 0, n, n2), true, true);
	}

	public final void showChatCanvas() {
		ChatView chatView;
		if (!this.canvasManager.hasScreen("ChatCanvas")) {
			int n = this.canvasManager.screenHeight * 98 / 100;
			int n2 = this.canvasManager.screenWidth - 2;
			int n3 = (this.canvasManager.screenHeight - n) / 2;
			(chatView = new ChatView(2, n3, n2, n)).background = ImageCache.getInstance().loadImage("roomlist");
			((MenuScreen) chatView).subtitle = "Chat Form";
			chatView.addItem(new MenuItem("chat", "Chat"));
			MenuItem menuItem2;
			(menuItem2 = new MenuItem("Com", "Komunikasi")).addSubmenuItem(new MenuItem("chat1", "Chat"));
			menuItem2.addSubmenuItem(new MenuItem("call", "Panggil"));
			chatView.addItem(menuItem2);
			chatView.addItem(new MenuItem("contactInfo", "Info kontak"));
			chatView.addItem(new MenuItem("chathistory", "Lihat sisa Chat"));
			chatView.addItem(new MenuItem("chatRoom", "Chat Rooms"));
			chatView.addItem(new MenuItem("close", "Tutup Chat"));
			chatView.leftSoftText = "Pilihan";
			chatView.rightSoftText = "Kembali";
			this.canvasManager.register("ChatCanvas", chatView, true, true);
		} else {
			chatView = (ChatView) this.canvasManager.getScreen("ChatCanvas");
			this.canvasManager.showScreen("ChatCanvas");
		}
		chatView.resetMenuPosition();
	}

	public final void showEnrollment() {
		if (!this.canvasManager.hasScreen("EnrollmentCanvas")) {
			int n = this.canvasManager.screenWidth - 10;
			int n2 = this.canvasManager.screenHeight - 10;
			int n3 = n;
			if (n > 230) {
				n3 = 230;
			}
			int n4 = n2;
			if (n2 > 310) {
				n4 = 310;
			}
			int n5 = (this.canvasManager.screenWidth - n3) / 2;
			int n6 = (this.canvasManager.screenHeight - n4) / 2;
			WizardForm wizardForm;
			(wizardForm = new WizardForm(n5, n6, n3, n4)).formTitle = "Proses";
			((MenuScreen) wizardForm).subtitle = "Proses";
			ItemPanel itemPanel;
			(itemPanel = new ItemPanel(wizardForm.width)).setText("Langkah 1: masukkan nomor ponsel Anda", true);
			itemPanel.addTextField("Nomor Handphone", "", TextField.PHONENUMBER, "Masukkan nomor HP Anda disini", true, false);
			itemPanel.owner = new ButtonItem("next", "Berikutnya");
			wizardForm.addStep(itemPanel, "Step1");
			ItemPanel itemPanel2;
			(itemPanel2 = new ItemPanel(wizardForm.width)).setText("Langkah 2: verifikasi ponsel", true);
			ComboBox comboBox;
			(comboBox = new ComboBox("verMethod", "Metode: ", "PIN")).addItem("pin", "PIN");
			comboBox.addItem("sms", "Verifikasi sendiri");
			itemPanel2.addItem(comboBox);
			itemPanel2.owner = new ButtonItem("next", "Berikutnya");
			wizardForm.addStep(itemPanel2, "Step2");
			ItemPanel itemPanel3;
			(itemPanel3 = new ItemPanel(wizardForm.width)).setText("Langkah 3: Masukkan PIN", true);
			itemPanel3.addTextField("Nomor PIN", "", TextField.PHONENUMBER, "Nomor PIN", true, false);
			itemPanel3.owner = new ButtonItem("next", "Berikutnya");
			wizardForm.addStep(itemPanel3, "Step3");
			ItemPanel itemPanel4;
			(itemPanel4 = new ItemPanel(wizardForm.width)).setText("Langkah 4: Pemprosesan", true);
			itemPanel4.addTextField("Pilih password", "", 0, "Alpha numerics", true, false);
			itemPanel4.addTextField("Ulangi password", "", 0, "Ulangi password", true, false);
			itemPanel4.addTextField("Email (kalau ada)", "", 0, "Untuk penerimaan password", true, false);
			itemPanel4.owner = new ButtonItem("finish", "by pelangi");
			wizardForm.addStep(itemPanel4, "Step4");
			this.canvasManager.register("EnrollmentCanvas", wizardForm, true, true);
		} else {
			this.canvasManager.showScreen("EnrollmentCanvas");
		}
	}

	public final void showAddOtherIM() {
		if (!this.canvasManager.hasScreen("AddOtherIMCanvas")) {
			int n = this.canvasManager.screenWidth - 20;
			int n2 = this.canvasManager.screenHeight * 80 / 100;
			int n3 = (this.canvasManager.screenHeight - n2) / 2;
			int n4 = (this.canvasManager.screenWidth - n) / 2;
			FormScreen formScreen;
			((MenuScreen) (formScreen = new FormScreen(n4, n3, n, n2))).subtitle = "Tambah IM lain";
			formScreen.formTitle = "Tambah IM lain";
			formScreen.background = ImageCache.getInstance().loadImage("imgateway");
			formScreen.addTextField("Nama user", "", 0, "Masukkan username Anda pada akun ini", true);
			formScreen.addTextField("Password", "", TextField.PASSWORD, "Masukkan password Anda pada akun ini", true);
			ComboBox comboBox;
			(comboBox = new ComboBox("Jenis IM", "Jenis IM", "Yahoo!")).addItem("yahoo", "Yahoo!");
			comboBox.addItem("google", "Google");
			comboBox.addItem("msn", "MSN");
			comboBox.addItem("ICQ", "ICQ");
			comboBox.addItem("AIM", "AIM");
			formScreen.addItem(comboBox);
			formScreen.addItem(new ButtonItem("Register", "Register"));
			this.canvasManager.register("AddOtherIMCanvas", formScreen, true, true);
		} else {
			this.canvasManager.showScreen("AddOtherIMCanvas");
		}
	}

	public final void showComboList(final String subtitle, final Vector comboItems, final AttributeTable comboListener, final String imTitle) {
		if (!this.canvasManager.hasScreen("ComboList")) {
			int n = this.canvasManager.screenWidth - 10;
			int n2 = this.canvasManager.screenHeight - 10;
			int n3 = n;
			if (n > 230) {
				n3 = 230;
			}
			int n4 = n2;
			if (n2 > 310) {
				n4 = 310;
			}
			int n5 = (this.canvasManager.screenWidth - n3) / 2;
			int n6 = (this.canvasManager.screenHeight - n4) / 2;
			VariableMenu variableMenu;
			((MenuScreen) (variableMenu = new VariableMenu(n5, n6, n3, n4))).subtitle = subtitle;
			variableMenu.background = this.canvasManager.history.icon;
			variableMenu.setMode(ListScreen.MODE_TEXT);
			for (int size = comboItems.size(), i = 0; i < size; ++i) {
				variableMenu.addText(((AttributeTable) comboItems.elementAt(i)).getValue("label"));
			}
			this.canvasManager.register("ComboList", variableMenu, true, true);
		} else {
			this.canvasManager.showScreen("ComboList");
		}
		this.comboItems = comboItems;
		this.comboListener = comboListener;
		this.imTitle = imTitle;
	}

	public final void showIgnoredList(final Vector items) {
		if (!this.canvasManager.hasScreen("Yang terabaikan")) {
			int n = this.canvasManager.screenWidth - 10;
			int n2 = this.canvasManager.screenHeight - 10;
			int n3 = n;
			if (n > 230) {
				n3 = 230;
			}
			int n4 = n2;
			if (n2 > 310) {
				n4 = 310;
			}
			int n5 = (this.canvasManager.screenWidth - n3) / 2;
			int n6 = (this.canvasManager.screenHeight - n4) / 2;
			ListScreen listScreen2;
			((MenuScreen) (listScreen2 = new ListScreen(n5, n6, n3, n4))).subtitle = "Daftar yang terabaikan";
			listScreen2.background = this.canvasManager.history.icon;
			listScreen2.setMode(ListScreen.MODE_CHECK);
			listScreen2.singleLine = false;
			listScreen2.items = items;
			listScreen2.leftSoftText = "Pilihan";
			listScreen2.rightSoftText = "Kembali";
			listScreen2.addItem(new MenuItem("remove", "Singkirkan"));
			listScreen2.addItem(new MenuItem("close", "Tutup"));
			this.canvasManager.register("Yang terabaikan", listScreen2, true, true);
		} else {
			this.canvasManager.getScreen("Yang terabaikan");
			this.canvasManager.showScreen("Yang terabaikan");
		}
	}

	public final void showThemeList() {
		if (!this.canvasManager.hasScreen("ThemeList")) {
			int n = this.canvasManager.screenWidth - 10;
			int n2 = this.canvasManager.screenHeight * 70 / 100;
			int n3 = n;
			if (n > 230) {
				n3 = 230;
			}
			int n4 = n2;
			if (n2 > 250) {
				n4 = 250;
			}
			int n5 = (this.canvasManager.screenWidth - n3) / 2;
			int n6 = (this.canvasManager.screenHeight - n4) / 2;
			ListScreen listScreen2;
			((MenuScreen) (listScreen2 = new ListScreen(n5, n6, n3, n4))).subtitle = "Daftar tema";
			listScreen2.background = this.canvasManager.history.icon;
			listScreen2.setMode(ListScreen.MODE_SUBTEXT);
			listScreen2.singleLine = false;
			for (int size = this.themeList.size(), i = 0; i < size; ++i) {
				final String[] array = (String[]) this.themeList.elementAt(i);
				LabelledIcon labelledIcon;
				(labelledIcon = new LabelledIcon(array[1], null, 0)).setText(array[2]);
				labelledIcon.tooltip = array[0];
				listScreen2.addItem(labelledIcon);
			}
			listScreen2.leftSoftText = "Pilihan";
			listScreen2.rightSoftText = "Kembali";
			listScreen2.addItem(new MenuItem("set", "Pilih"));
			listScreen2.addItem(new MenuItem("delete", "Hapus"));
			listScreen2.addItem(new MenuItem("close", "Tutup"));
			this.canvasManager.register("ThemeList", listScreen2, true, true);
		} else {
			ListScreen listScreen;
			(listScreen = (ListScreen) this.canvasManager.getScreen("ThemeList")).clearItems();
			for (int size = this.themeList.size(), j = 0; j < size; ++j) {
				final String[] array2 = (String[]) this.themeList.elementAt(j);
				LabelledIcon labelledIcon2;
				(labelledIcon2 = new LabelledIcon(array2[1], null, 0)).setText(array2[2]);
				labelledIcon2.tooltip = array2[0];
				listScreen.addItem(labelledIcon2);
			}
			this.canvasManager.showScreen("ThemeList");
		}
	}

	public final void showPhotoHistory() {
		if (!this.canvasManager.hasScreen("PhotoHisList")) {
			int n = this.canvasManager.screenWidth - 10;
			int n2 = this.canvasManager.screenHeight * 70 / 100;
			int n3 = n;
			if (n > 230) {
				n3 = 230;
			}
			int n4 = n2;
			if (n2 > 250) {
				n4 = 250;
			}
			int n5 = (this.canvasManager.screenWidth - n3) / 2;
			int n6 = (this.canvasManager.screenHeight - n4) / 2;
			ListScreen listScreen2;
			((MenuScreen) (listScreen2 = new ListScreen(n5, n6, n3, n4))).subtitle = "Daftar sisa foto";
			listScreen2.background = this.canvasManager.history.icon;
			listScreen2.setMode(ListScreen.MODE_SUBTEXT);
			listScreen2.singleLine = false;
			for (int size = this.photoHistoryList.size(), i = 0; i < size; ++i) {
				final String[] array = (String[]) this.photoHistoryList.elementAt(i);
				String s = "Pengirim: " + array[0];
				if (array[0].equals(this.session.selfName)) {
					s = "Kepada: " + array[3];
				}
				LabelledIcon labelledIcon;
				(labelledIcon = new LabelledIcon(s, null, 0)).setText("Date: " + array[1]);
				labelledIcon.tooltip = array[2];
				listScreen2.addItem(labelledIcon);
			}
			listScreen2.leftSoftText = "Pilihan";
			listScreen2.rightSoftText = "Kembali";
			listScreen2.addItem(new MenuItem("view", "Lihat"));
			listScreen2.addItem(new MenuItem("clear", "Bersihkan semua"));
			listScreen2.addItem(new MenuItem("close", "Tutup"));
			this.canvasManager.register("PhotoHisList", listScreen2, true, true);
		} else {
			ListScreen listScreen;
			(listScreen = (ListScreen) this.canvasManager.getScreen("PhotoHisList")).clearItems();
			for (int size = this.photoHistoryList.size(), j = 0; j < size; ++j) {
				final String[] array2 = (String[]) this.photoHistoryList.elementAt(j);
				LabelledIcon labelledIcon2;
				(labelledIcon2 = new LabelledIcon("Pengirim: " + array2[0], null, 0)).setText("Date: " + array2[1]);
				labelledIcon2.tooltip = array2[2];
				listScreen.addItem(labelledIcon2);
			}
			this.canvasManager.showScreen("PhotoHisList");
		}
	}

	public final void showChatHistory() {
		final Image image = ImageCache.getInstance().loadImage("avatar");
		if (!this.canvasManager.hasScreen("ChatHisList")) {
			int n = this.canvasManager.screenWidth - 10;
			int n2 = this.canvasManager.screenHeight * 70 / 100;
			int n3 = n;
			if (n > 230) {
				n3 = 230;
			}
			int n4 = n2;
			if (n2 > 250) {
				n4 = 250;
			}
			int n5 = (this.canvasManager.screenWidth - n3) / 2;
			int n6 = (this.canvasManager.screenHeight - n4) / 2;
			ListScreen listScreen2;
			((MenuScreen) (listScreen2 = new ListScreen(n5, n6, n3, n4))).subtitle = "Daftar sisa chat";
			listScreen2.background = this.canvasManager.history.icon;
			listScreen2.setMode(ListScreen.MODE_IMAGE);
			listScreen2.singleLine = false;
			final Enumeration keys = this.chatHistoryMap.keys();
			while (keys.hasMoreElements()) {
				final String s = (String) keys.nextElement();
				RosterContact contact;
				String displayName = (contact = RosterStore.getInstance().getItem(s)) != null ? contact.displayName : s;
				Image image2;
				if (contact != null && contact.offlineIcon != null && this.showAvatar) {
					image2 = contact.offlineIcon;
				} else {
					image2 = image;
				}
				LabelledIcon labelledIcon;
				(labelledIcon = new LabelledIcon(displayName, image2, 0)).tooltip = s;
				listScreen2.addItem(labelledIcon);
			}
			listScreen2.leftSoftText = "Pilihan";
			listScreen2.rightSoftText = "Kembali";
			listScreen2.addItem(new MenuItem("view", "Lihat"));
			listScreen2.addItem(new MenuItem("clear", "Bersihkan "));
			listScreen2.addItem(new MenuItem("clearAll", "Bersihkan semua"));
			listScreen2.addItem(new MenuItem("close", "Tutup"));
			this.canvasManager.register("ChatHisList", listScreen2, true, true);
		} else {
			ListScreen listScreen;
			(listScreen = (ListScreen) this.canvasManager.getScreen("ChatHisList")).clearItems();
			final Enumeration keys2 = this.chatHistoryMap.keys();
			while (keys2.hasMoreElements()) {
				final String s3 = (String) keys2.nextElement();
				RosterContact contact;
				String displayName = (contact = RosterStore.getInstance().getItem(s3)) != null ? contact.displayName : s3;
				Image image3 = image;
				if (contact != null && contact.offlineIcon != null && this.showAvatar) {
					image3 = contact.offlineIcon;
				}
				LabelledIcon labelledIcon2;
				(labelledIcon2 = new LabelledIcon(displayName, image3, 0)).tooltip = s3;
				listScreen.addItem(labelledIcon2);
			}
			this.canvasManager.showScreen("ChatHisList");
		}
	}

	public final void showCheckList(final String s, final Vector vector, final String targetName) {
		ListScreen listScreen2;
		if (!this.canvasManager.hasScreen("CheckList")) {
			int n = this.canvasManager.screenWidth - 10;
			int n2 = this.canvasManager.screenHeight - 10;
			int n3 = n;
			if (n > 230) {
				n3 = 230;
			}
			int n4 = n2;
			if (n2 > 310) {
				n4 = 310;
			}
			int n5 = (this.canvasManager.screenWidth - n3) / 2;
			int n6 = (this.canvasManager.screenHeight - n4) / 2;
			((MenuScreen) (listScreen2 = new ListScreen(n5, n6, n3, n4))).subtitle = s;
			listScreen2.targetName = targetName;
			listScreen2.background = this.canvasManager.history.icon;
			listScreen2.setMode(ListScreen.MODE_CHECK);
			listScreen2.singleLine = false;
			if (s.equals("Pengatur grup")) {
				listScreen2.addItem(new MenuItem("set", "Pilih"));
				listScreen2.addItem(new MenuItem("addGroup", "Tambah grup"));
			} else if (s.equals("Daftar kontak") || s.equals("Daftar grup")) {
				listScreen2.addItem(new MenuItem("createmsg", "Buat pesan"));
			} else if (s.equals("Invite to Room")) {
				listScreen2.addItem(new MenuItem("invite", "Invite"));
			}
			listScreen2.addItem(new MenuItem("close", "Tutup"));
			for (int size = vector.size(), i = 0; i < size; ++i) {
				listScreen2.items = vector;
			}
			listScreen2.leftSoftText = "Pilihan";
			listScreen2.rightSoftText = "Kembali";
			this.canvasManager.register("CheckList", listScreen2, true, true);
		} else {
			listScreen2 = (ListScreen) this.canvasManager.getScreen("CheckList");
			if (s.equals("Pengatur grup")) {
				listScreen2.clearItems();
				for (int size2 = vector.size(), j = 0; j < size2; ++j) {
					listScreen2.items = vector;
				}
			}
			this.canvasManager.showScreen("CheckList");
		}
		listScreen2.resetMenuPosition();
	}

	public final void showMemberList() {
		if (!this.canvasManager.hasScreen("MemberList")) {
			this.canvasManager.register("MemberList", new MemberMenu("MemberList", 2, (this.canvasManager.screenHeight - this.canvasManager.screenHeight * 70 / 100) / 2, this.canvasManager.screenWidth - 10, this.canvasManager.screenHeight * 70 / 100), true, true);
		} else {
			this.canvasManager.showScreen("MemberList");
		}
	}

	public final void showLogOffList() {
		if (!this.canvasManager.hasScreen("LogOffList")) {
			int n = this.canvasManager.screenWidth - 10;
			int n2 = (this.canvasManager.screenHeight - 130) / 2;
			ListScreen listScreen;
			((MenuScreen) (listScreen = new ListScreen(2, n2 + 10, n, 130))).subtitle = "Logout IMs";
			listScreen.background = ImageCache.getInstance().loadImage("imgateway");
			listScreen.setMode(ListScreen.MODE_IMAGE);
			listScreen.singleLine = false;
			int size = this.session.outbox.size();
			for (int i = 0; i < size; ++i) {
				String protocol = (String) this.session.outbox.elementAt(i);
				int iconIndex = 0;
				if (protocol.equals("YAHOO")) {
					iconIndex = 0;
				} else if (protocol.equals("MSN")) {
					iconIndex = 2;
				} else if (protocol.equals("GTALK")) {
					iconIndex = 1;
				} else if (protocol.equals("ICQ")) {
					iconIndex = 3;
				} else if (protocol.equals("AIM")) {
					iconIndex = 4;
				}
				listScreen.addImageItem(protocol, Image.createImage(this.otherIMIcon, 0, iconIndex * 16, 16, 16, 0));
			}
			try {
				listScreen.addImageItem("YehBA*", Image.createImage("/image/icon.png"));
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			listScreen.addItem(new MenuItem("LogoutIM", "Logout"));
			listScreen.addItem(new MenuItem("Tutup", "Tutup"));
			this.canvasManager.register("LogOffList", listScreen, true, true);
		} else {
			this.canvasManager.showScreen("LogOffList");
		}
	}

	public final void showOtherIMList() {
		if (!this.canvasManager.hasScreen("OtherIMList")) {
			int n = this.canvasManager.screenWidth - 10;
			int n2 = (this.canvasManager.screenHeight - 130) / 2;
			ListScreen listScreen;
			((MenuScreen) (listScreen = new ListScreen(2, n2 + 10, n, 130))).subtitle = this.canvasManager.history.name;
			listScreen.background = ImageCache.getInstance().loadImage("imgateway");
			listScreen.setMode(ListScreen.MODE_IMAGE);
			listScreen.singleLine = false;
			for (int size = this.otherIMList.size(), i = 0; i < size; ++i) {
				ImAccount imAccount = this.getOtherIM(i);
				int iconIndex = 0;
				String protocol;
				if ((protocol = imAccount.protocol).equals("yahoo")) {
					iconIndex = 0;
				} else if (protocol.equals("msn")) {
					iconIndex = 2;
				} else if (protocol.equals("google")) {
					iconIndex = 1;
				} else if (protocol.equals("ICQ")) {
					iconIndex = 3;
				} else if (protocol.equals("AIM")) {
					iconIndex = 4;
				}
				listScreen.addImageItem(imAccount.name, Image.createImage(this.otherIMIcon, 0, iconIndex * 16, 16, 16, 0));
			}
			listScreen.addItem(new MenuItem("LoginOIM", "Login"));
			listScreen.addItem(new MenuItem("AddOIM", "Registrasi baru"));
			listScreen.addItem(new MenuItem("EditOIM", "Edit IM"));
			listScreen.addItem(new MenuItem("DelOIM", "Hapus IM"));
			listScreen.addItem(new MenuItem("Tutup", "Tutup"));
			this.canvasManager.register("OtherIMList", listScreen, true, true);
		} else {
			this.canvasManager.showScreen("OtherIMList");
		}
	}

	public final void showSearchChatRoom() {
		if (!this.canvasManager.hasScreen("SearchChatRoom")) {
			int n = this.canvasManager.screenWidth - 20;
			int n2 = this.canvasManager.screenHeight * 80 / 100;
			int n3 = (this.canvasManager.screenHeight - n2) / 2;
			int n4 = (this.canvasManager.screenWidth - n) / 2;
			FormScreen formScreen;
			((MenuScreen) (formScreen = new FormScreen(n4, n3, n, n2))).subtitle = "Cari room";
			formScreen.formTitle = this.canvasManager.history.name;
			formScreen.background = ImageCache.getInstance().loadImage("roomlist");
			formScreen.addTextField("Cari tempat chat", "", 0, "Cari room", true);
			formScreen.addItem(new ButtonItem("search", "Cari"));
			this.canvasManager.register("SearchChatRoom", formScreen, true, true);
		} else {
			this.canvasManager.showScreen("SearchChatRoom");
		}
	}

	public final void showCreateRoom() {
		if (!this.canvasManager.hasScreen("CreateRoom")) {
			int n = this.canvasManager.screenWidth - 20;
			int n2 = this.canvasManager.screenHeight * 80 / 100;
			int n3 = (this.canvasManager.screenHeight - n2) / 2;
			int n4 = (this.canvasManager.screenWidth - n) / 2;
			FormScreen formScreen;
			((MenuScreen) (formScreen = new FormScreen(n4, n3, n, n2))).subtitle = "Buat room sendiri";
			formScreen.formTitle = "Buat room sendiri";
			formScreen.background = ImageCache.getInstance().loadImage("roomlist");
			formScreen.addTextField("Nama room", "", 0, "Pilih nama room", true);
			formScreen.addToggleItem("pass", "", "Beri Password", false);
			formScreen.addTextField("Password", "", TextField.PASSWORD, "Password untuk room", true);
			formScreen.addItem(new ButtonItem("create", "Buat"));
			this.canvasManager.register("CreateRoom", formScreen, true, true);
		} else {
			this.canvasManager.showScreen("CreateRoom");
		}
	}

	public final void showChangeAlias(final String s) {
		if (!this.canvasManager.hasScreen("ChgAliasCanvas")) {
			int n = this.canvasManager.screenWidth - 20;
			int n2 = this.canvasManager.screenHeight * 80 / 100;
			int n3 = (this.canvasManager.screenHeight - n2) / 2;
			int n4 = (this.canvasManager.screenWidth - n) / 2;
			FormScreen formScreen;
			((MenuScreen) (formScreen = new FormScreen(n4, n3, n, n2))).subtitle = "Ganti nick";
			formScreen.formTitle = this.canvasManager.history.name;
			formScreen.background = ImageCache.getInstance().loadImage("roomlist");
			formScreen.addTextField("Ganti nick", s, 0, "Pilih nick Anda", true);
			formScreen.addItem(new ButtonItem("change", "Ganti"));
			this.canvasManager.register("ChgAliasCanvas", formScreen, true, true);
		} else {
			this.canvasManager.showScreen("ChgAliasCanvas");
		}
	}

	public final void showPhotoViewer(final Image image, final String s, final byte[] array) {
		if (!this.canvasManager.hasScreen("PhotoViewer")) {
			int n = this.canvasManager.screenWidth - 20;
			int n2 = this.canvasManager.screenHeight * 80 / 100;
			int n3 = (this.canvasManager.screenHeight - n2) / 2;
			int n4 = (this.canvasManager.screenWidth - n) / 2;
			FormScreen formScreen;
			((MenuScreen) (formScreen = new FormScreen(n4, n3, n, n2))).subtitle = "Foto";
			formScreen.formTitle = "Foto";
			formScreen.background = this.canvasManager.history.icon;
			int n5 = formScreen.left + formScreen.width - image.getWidth() - 2;
			int n6 = formScreen.top + 2;
			image.getWidth();
			image.getHeight();
			ImageItem imageItem;
			(imageItem = new ImageItem(n5, n6, image)).setText(s);
			formScreen.addItem(imageItem);
			formScreen.addItem(new ButtonItem("open", "Buka"));
			formScreen.addItem(new ButtonItem("save", "Simpan"));
			formScreen.addItem(new ButtonItem("close", "Tutup"));
			this.canvasManager.register("PhotoViewer", formScreen, true, true);
		} else {
			this.canvasManager.showScreen("PhotoViewer");
		}
	}

	public final void showChangeRoomPass(final String formTitle) {
		if (!this.canvasManager.hasScreen("chgRoomPass")) {
			int n = this.canvasManager.screenWidth - 20;
			int n2 = this.canvasManager.screenHeight * 80 / 100;
			int n3 = (this.canvasManager.screenWidth - n) / 2;
			int n4 = (this.canvasManager.screenHeight - n2) / 2;
			FormScreen formScreen;
			((MenuScreen) (formScreen = new FormScreen(n3, n4, n, n2))).subtitle = "Password chat room";
			formScreen.formTitle = formTitle;
			formScreen.background = ImageCache.getInstance().loadImage("roomlist");
			formScreen.addTextField("Password chat room", "", 0, "Masukkan password room", true);
			formScreen.addItem(new ButtonItem("change", "Ganti"));
			this.canvasManager.register("chgRoomPass", formScreen, true, true);
		} else {
			this.canvasManager.showScreen("chgRoomPass");
		}
	}

	private void showBroadcastForm(final String s) {
		if (!this.canvasManager.hasScreen("broadCastMsg")) {
			int n = this.canvasManager.screenWidth - 20;
			int n2 = this.canvasManager.screenHeight * 80 / 100;
			int n3 = (this.canvasManager.screenHeight - n2) / 2;
			int n4 = (this.canvasManager.screenWidth - n) / 2;
			FormScreen formScreen;
			((MenuScreen) (formScreen = new FormScreen(n4, n3, n, n2))).subtitle = "Jangan di pakai";
			formScreen.formTitle = "Jangan di pakai";
			formScreen.background = this.canvasManager.history.icon;
			formScreen.addTextField("To", s, 0, "the receipients of broadcast msg separated by semicolon", false);
			formScreen.addTextField("Pesan", "", 0, "Pesan Anda", true);
			formScreen.addItem(new ButtonItem("send", "Kirim"));
			this.canvasManager.register("broadCastMsg", formScreen, true, true);
		} else {
			this.canvasManager.showScreen("broadCastMsg");
		}
	}

	public final void showChangeSubRoom(final String pendingLabel) {
		if (!this.canvasManager.hasScreen("ChangeSubRoom")) {
			int n = this.canvasManager.screenWidth - 20;
			int n2 = this.canvasManager.screenHeight * 80 / 100;
			int n3 = (this.canvasManager.screenHeight - n2) / 2;
			int n4 = (this.canvasManager.screenWidth - n) / 2;
			FormScreen formScreen;
			((MenuScreen) (formScreen = new FormScreen(n4, n3, n, n2))).subtitle = "Chat Room";
			formScreen.formTitle = this.canvasManager.history.name;
			formScreen.background = ImageCache.getInstance().loadImage("roomlist");
			formScreen.addTextField("Room Subject", "", 0, "Ganti subyek dalam room", true);
			formScreen.addItem(new ButtonItem("change", "Ganti"));
			formScreen.pendinglabel = pendingLabel;
			this.canvasManager.register("ChangeSubRoom", formScreen, true, true);
		} else {
			this.canvasManager.showScreen("ChangeSubRoom");
		}
	}

	public final void showRoomList() {
		RoomListScreen roomListScreen;
		if (!this.canvasManager.hasScreen("RoomListCanvas")) {
			int n = this.canvasManager.screenWidth - 5;
			int n2 = this.canvasManager.screenHeight * 95 / 100;
			int n3 = n;
			if (n > 235) {
				n3 = 235;
			}
			int n4 = n2;
			if (n2 > 310) {
				n4 = 310;
			}
			int n5 = (this.canvasManager.screenWidth - n3) / 2;
			int n6 = (this.canvasManager.screenHeight - n4) / 2;
			((MenuScreen) (roomListScreen = new RoomListScreen(n5, n6, n3, n4))).subtitle = "Daftar room";
			roomListScreen.background = ImageCache.getInstance().loadImage("roomlist");
			roomListScreen.addItem(new MenuItem("join", "Masuk room"));
			roomListScreen.addItem(new MenuItem("create", "Buat room"));
			roomListScreen.addItem(new MenuItem("search", "Cari"));
			roomListScreen.addItem(new MenuItem("refresh", "Perbarui"));
			roomListScreen.addItem(new MenuItem("list", "Daftar room"));
			roomListScreen.addItem(new MenuItem("bookmark", "Simpan room"));
			roomListScreen.addItem(new MenuItem("change", "Ganti nick"));
			roomListScreen.addItem(new MenuItem("entranceMsg", "Pesan masuk"));
			roomListScreen.addItem(new MenuItem("togglefast", "Chatting cepat"));
			roomListScreen.addItem(new MenuItem("close", "Tutup"));
			roomListScreen.loadRoomList();
			roomListScreen.leftSoftText = "Pilihan";
			roomListScreen.rightSoftText = "Tutup";
			this.canvasManager.register("RoomListCanvas", roomListScreen, true, true);
		} else {
			roomListScreen = (RoomListScreen) this.canvasManager.getScreen("RoomListCanvas");
			this.canvasManager.showScreen("RoomListCanvas");
		}
		roomListScreen.resetMenuPosition();
	}

	public final void showWidgetCanvas(final String subtitle) {
		PageCanvas pageCanvas;
		if (!this.canvasManager.hasScreen("WidgetCanvas")) {
			int screenWidth = this.canvasManager.screenWidth;
			int screenHeight = this.canvasManager.screenHeight;
			int n2 = (this.canvasManager.screenWidth - screenWidth) / 2;
			int n3 = (this.canvasManager.screenHeight - screenHeight) / 2;
			((MenuScreen) (pageCanvas = new PageCanvas(n2, n3, screenWidth, screenHeight))).subtitle = subtitle;
			final WidgetInfo widgetInfo;
			if ((widgetInfo = this.findWidgetInfo(subtitle)) != null && widgetInfo.iconPath != null) {
				pageCanvas.background = ImageCache.getInstance().loadImage(widgetInfo.iconPath);
			} else {
				pageCanvas.background = ImageCache.getInstance().loadImage("widget");
			}
			if (pageCanvas.background == null) {
				pageCanvas.background = ImageCache.getInstance().loadImage("/image/theme/verTheme/toggleMenu.png");
			}
			if (pageCanvas.background.getHeight() > 35) {
				pageCanvas.background = ImageCache.getInstance().loadImage("widget");
			}
			pageCanvas.leftSoftText = "";
			pageCanvas.rightSoftText = "Tutup";
			this.canvasManager.register("WidgetCanvas", pageCanvas, true, true);
		} else {
			pageCanvas = (PageCanvas) this.canvasManager.getScreen("WidgetCanvas");
			this.canvasManager.showScreen("WidgetCanvas");
		}
		pageCanvas.resetMenuPosition();
	}

	public final void showWidgetList() {
		WidgetList list;
		if (!this.canvasManager.hasScreen("WidgetListCanvas")) {
			int n = this.canvasManager.screenWidth - 5;
			int n2 = this.canvasManager.screenHeight * 95 / 100;
			int n3 = n;
			if (n > 175) {
				n3 = 175;
			}
			int n4 = n2;
			if (n2 > 186) {
				n4 = 186;
			}
			int n5 = (this.canvasManager.screenWidth - n3) / 2;
			int n6 = (this.canvasManager.screenHeight - n4) / 2;
			(list = new WidgetList(n5, n6, n3, n4)).background = ImageCache.getInstance().loadImage("widget");
			list.reloadItems();
			list.subtitle = "Widget List";
			list.addItem(new MenuItem("launch", "Buka"));
			list.addItem(new MenuItem("list", "Daftar tambahan"));
			list.addItem(new MenuItem("add", "Tambah widget"));
			list.addItem(new MenuItem("service", "Pilih sebagai servis"));
			list.addItem(new MenuItem("delete", "Hapus"));
			list.addItem(new MenuItem("close", "Tutup"));
			list.leftSoftText = "Pilihan";
			list.rightSoftText = "Tutup";
			this.canvasManager.register("WidgetListCanvas", list, true, true);
			if (this.pendingWidgets.size() == 0 && !this.widgetListDefaultsSent) {
				this.widgetListDefaultsSent = true;
				this.session.send("WIDGET|LISTDEFAULT|");
			}
		} else {
			list = (WidgetList) this.canvasManager.getScreen("WidgetListCanvas");
			this.canvasManager.showScreen("WidgetListCanvas");
		}
		list.resetMenuPosition();
	}

	public final void showSettings() {
		OptionsForm optionsForm = null;
		if (!this.canvasManager.hasScreen("SettingCanvas")) {
			int n = this.canvasManager.screenWidth - 10;
			int n2 = this.canvasManager.screenHeight - 10;
			int n3 = n;
			if (n > 230) {
				n3 = 230;
			}
			int n4 = n2;
			if (n2 > 310) {
				n4 = 310;
			}
			int n5 = (this.canvasManager.screenWidth - n3) / 2;
			int n6 = (this.canvasManager.screenHeight - n4) / 2;
			(optionsForm = new OptionsForm(n5, n6, n3, n4)).background = ImageCache.getInstance().loadImage("settings");
			((MenuScreen) optionsForm).subtitle = "Pengaturan";
			optionsForm.addItem(new MenuItem("close", "Tutup"));
			ItemPanel itemPanel;
			(itemPanel = new ItemPanel(optionsForm.width)).setText("Pengatur akun", false);
			optionsForm.addItem(itemPanel, "Pengatur akun");
			ItemPanel itemPanel2;
			(itemPanel2 = new ItemPanel(optionsForm.width)).setText("Pengatur suara", false);
			optionsForm.addItem(itemPanel2, "Pengatur suara");
			ItemPanel itemPanel3;
			(itemPanel3 = new ItemPanel(optionsForm.width)).setText("Pengaturan lain", false);
			optionsForm.addItem(itemPanel3, "Pengaturan lain");
			optionsForm.addItem(new ItemPanel(optionsForm.width), "Pengatur chat");
			ItemPanel itemPanel4;
			(itemPanel4 = new ItemPanel(optionsForm.width)).setText("Pengatur ikon", false);
			optionsForm.addItem(itemPanel4, "Pengatur ikon");
			ItemPanel itemPanel5;
			(itemPanel5 = new ItemPanel(optionsForm.width)).setText("Pengatur status", false);
			optionsForm.addItem(itemPanel5, "Pengatur status");
			optionsForm.leftSoftText = "Pilihan";
			optionsForm.rightSoftText = "Tutup";
			this.canvasManager.register("SettingCanvas", optionsForm, true, true);
		} else {
			optionsForm = (OptionsForm) this.canvasManager.getScreen("SettingCanvas");
			this.canvasManager.showScreen("SettingCanvas");
		}
		optionsForm.resetMenuPosition();
	}

	public final void showHistory() {
		OptionsForm optionsForm = null;
		if (!this.canvasManager.hasScreen("HistoryCanvas")) {
			int n = this.canvasManager.screenWidth - 10;
			int n2 = this.canvasManager.screenHeight - 10;
			int n3 = n;
			if (n > 230) {
				n3 = 230;
			}
			int n4 = n2;
			if (n2 > 310) {
				n4 = 310;
			}
			int n5 = (this.canvasManager.screenWidth - n3) / 2;
			int n6 = (this.canvasManager.screenHeight - n4) / 2;
			((MenuScreen) (optionsForm = new OptionsForm(n5, n6, n3, n4))).subtitle = "Sisa";
			optionsForm.background = ImageCache.getInstance().loadImage("theme");
			optionsForm.addItem(new MenuItem("close", "Tutup"));
			ItemPanel itemPanel;
			(itemPanel = new ItemPanel(optionsForm.width)).setText("Sisa foto yang terkirim/dikirim", false);
			itemPanel.addOption("photoHistory", "", "Simpan sisa foto", this.photoHistoryEnabled, true);
			itemPanel.addItem(new ButtonItem("save", "Simpan"));
			optionsForm.addItem(itemPanel, "Sisa foto yang terkirim/dikirim");
			ItemPanel itemPanel2;
			(itemPanel2 = new ItemPanel(optionsForm.width)).setText("Sisa chat", false);
			itemPanel2.addOption("chatHistory", "", "Simpan sisa chat", this.chatHistoryEnabled, true);
			itemPanel2.addItem(new ButtonItem("save", "Simpan"));
			optionsForm.addItem(itemPanel2, "Sisa chat");
			optionsForm.leftSoftText = "Pilihan";
			optionsForm.rightSoftText = "Tutup";
			this.canvasManager.register("HistoryCanvas", optionsForm, true, true);
		} else {
			optionsForm = (OptionsForm) this.canvasManager.getScreen("HistoryCanvas");
			this.canvasManager.showScreen("HistoryCanvas");
		}
		optionsForm.resetMenuPosition();
	}

	public final void showStatus() {
		StatusListScreen statusListScreen;
		if (!this.canvasManager.hasScreen("StatusCanvas")) {
			int n = this.canvasManager.screenWidth - 10;
			int n2 = this.canvasManager.screenHeight - 10;
			int n3 = n;
			if (n > 230) {
				n3 = 230;
			}
			int n4 = n2;
			if (n2 > 310) {
				n4 = 310;
			}
			int n5 = (this.canvasManager.screenWidth - n3) / 2;
			int n6 = (this.canvasManager.screenHeight - n4) / 2;
			(statusListScreen = new StatusListScreen(n5, n6, n3, n4)).background = ImageCache.getInstance().loadImage("presence");
			statusListScreen.addStatusItem(1, "Ada", StatsWidget.getStatusIcon(1), 0);
			statusListScreen.addStatusItem(2, "Chat", StatsWidget.getStatusIcon(2), 0);
			statusListScreen.addStatusItem(3, "Sedang pergi", StatsWidget.getStatusIcon(3), 0);
			statusListScreen.addStatusItem(4, "Jangan di ganggu", StatsWidget.getStatusIcon(4), 0);
			statusListScreen.addStatusItem(5, "Tak terlihat", StatsWidget.getStatusIcon(5), 0);
			statusListScreen.addStatusItem(1, "Status lain", StatsWidget.getStatusIcon(0), 0);
			statusListScreen.subtitle = "Status Anda";
			for (int size = this.customStatusList.size(), i = 0; i < size; ++i) {
				final String s;
				final int int1 = Integer.parseInt((s = (String) this.customStatusList.elementAt(i)).substring(0, s.indexOf("|")));
				final String substring = s.substring(s.indexOf("|") + 1);
				final Sprite statusSprite = StatusIconSet.getInstance().getStatusSprite(int1, substring);
				statusListScreen.addStatusItem(int1, substring, statusSprite, statusSprite.getFrame());
			}
			statusListScreen.addItem(new MenuItem("CustomStatus", "Status lain"));
			statusListScreen.addItem(new MenuItem("EditStatus", "Edit status"));
			statusListScreen.addItem(new MenuItem("DelStatus", "Hapus Status"));
			statusListScreen.addItem(new MenuItem("Tutup", "Tutup"));
			statusListScreen.leftSoftText = "Pilihan";
			statusListScreen.rightSoftText = "Tutup";
			this.canvasManager.register("StatusCanvas", statusListScreen, true, true);
		} else {
			statusListScreen = (StatusListScreen) this.canvasManager.getScreen("StatusCanvas");
			this.canvasManager.showScreen("StatusCanvas");
		}
		statusListScreen.resetMenuPosition();
	}

	public final void showChatRoom() {
		ChatScreen chatScreen;
		if (!this.canvasManager.hasScreen("ChatRoomCanvas")) {
			int screenWidth = this.canvasManager.screenWidth;
			int screenHeight = this.canvasManager.screenHeight;
			int n = (this.canvasManager.screenHeight - screenHeight) / 2;
			((MenuScreen) (chatScreen = new ChatScreen(2, n, screenWidth, screenHeight))).subtitle = "Chat Room";
			chatScreen.background = ImageCache.getInstance().loadImage("roomlist");
			chatScreen.addItem(new MenuItem("chat", "Chat"));
			chatScreen.addItem(new MenuItem("invite", "Invite"));
			chatScreen.addItem(new MenuItem("viewMem", "Lihat penghuni room"));
			chatScreen.addItem(new MenuItem("subject", "Ganti Subyek"));
			chatScreen.addItem(new MenuItem("conv", "PV"));
			chatScreen.addItem(new MenuItem("close", "Keluar room"));
			chatScreen.leftSoftText = "Pilihan";
			chatScreen.rightSoftText = "Kembali";
			this.canvasManager.register("ChatRoomCanvas", chatScreen, true, true);
		} else {
			chatScreen = (ChatScreen) this.canvasManager.getScreen("ChatRoomCanvas");
			this.canvasManager.showScreen("ChatRoomCanvas");
		}
		chatScreen.resetMenuPosition();
	}

	public final void showAddWidget() {
		if (!this.canvasManager.hasScreen("AddWidget")) {
			int n = this.canvasManager.screenWidth - 20;
			int n2 = this.canvasManager.screenHeight * 80 / 100;
			int n3 = (this.canvasManager.screenHeight - n2) / 2;
			int n4 = (this.canvasManager.screenWidth - n) / 2;
			FormScreen formScreen;
			((MenuScreen) (formScreen = new FormScreen(n4, n3, n, n2))).subtitle = "Tambah widget";
			formScreen.formTitle = "Tambah widget";
			formScreen.background = ImageCache.getInstance().loadImage("widget");
			formScreen.addTextField("Masukkan ID tambahan", "", 0, "Widget ID", true);
			formScreen.addItem(new ButtonItem("Tambah", "Tambah"));
			this.canvasManager.register("AddWidget", formScreen, true, true);
		} else {
			this.canvasManager.showScreen("AddWidget");
		}
	}

	public final void showLogin() {
		if (!this.canvasManager.hasScreen("LoginCanvas")) {
			this.canvasManager.removeScreen("EnrollmentCanvas", true);
			int n = this.canvasManager.screenWidth - 20;
			int n2 = this.canvasManager.screenHeight * 80 / 100;
			int n3 = (this.canvasManager.screenHeight - n2) / 2;
			int n4 = (this.canvasManager.screenWidth - n) / 2;
			int n5 = n;
			if (n > 230) {
				n5 = 230;
			}
			int n6 = n2;
			if (n2 > 310) {
				n6 = 310;
			}
			FormScreen formScreen;
			((MenuScreen) (formScreen = new FormScreen(n4, n3, n5, n6))).subtitle = "Log in ";
			formScreen.formTitle = "log in";
			formScreen.background = ImageCache.getInstance().loadImage("login");
			formScreen.addTextField("UserName", this.session.recoveryCode, TextField.PHONENUMBER, "Anda akan login dengan nomor ini", false);
			String password = "";
			if (this.rememberPassword) {
				password = this.password;
			}
			formScreen.addTextField("Password", password, TextField.PASSWORD, "masukkan pasword Anda disini", true);
			formScreen.selected = 1;
			formScreen.addToggleItem("autoLogin", "", "Login otomatis", this.rememberPassword);
			formScreen.addInfoItem("btnlog", "Login");
			formScreen.addInfoItem("btnforogot", "Lupa password");
			this.canvasManager.register("LoginCanvas", formScreen, true, true);
		} else {
			this.canvasManager.showScreen("LoginCanvas");
		}
	}

	public final void showGenericForm(final String s, final String formTitle, final String pendingLabel, final String s2) {
		if (!this.canvasManager.hasScreen("GenericForm")) {
			int n = this.canvasManager.screenWidth - 20;
			int n2 = this.canvasManager.screenHeight * 80 / 100;
			int n3 = (this.canvasManager.screenHeight - n2) / 2;
			int n4 = (this.canvasManager.screenWidth - n) / 2;
			FormScreen formScreen;
			((MenuScreen) (formScreen = new FormScreen(n4, n3, n, n2))).subtitle = formTitle;
			formScreen.background = ImageCache.getInstance().loadImage("/image/theme/verTheme/toggleMenu.png");
			formScreen.pendinglabel = pendingLabel;
			formScreen.formTitle = formTitle;
			formScreen.addTextField(s, "", 0, s2, true);
			formScreen.addInfoItem("btnSubmit", "Selesai");
			this.canvasManager.register("GenericForm", formScreen, true, true);
		} else {
			this.canvasManager.showScreen("GenericForm");
		}
	}

	public final void showQueryForm(final String prompt, final String category, final String queryName, final String inputType, final int constraints, final String[] options) {
		if (!this.canvasManager.hasScreen("QueryForm")) {
			int n2 = this.canvasManager.screenWidth - 20;
			int n3 = this.canvasManager.screenHeight * 80 / 100;
			int n4 = (this.canvasManager.screenHeight - n3) / 2;
			int n5 = (this.canvasManager.screenWidth - n2) / 2;
			FormScreen formScreen;
			((MenuScreen) (formScreen = new FormScreen(n5, n4, n2, n3))).subtitle = "Query";
			formScreen.background = ImageCache.getInstance().loadImage("presence");
			formScreen.pendinglabel = category + "|" + queryName + "|" + inputType + "|";
			formScreen.formTitle = "Query:";
			if ("text".equals(inputType)) {
				formScreen.addTextField(prompt, "", constraints, prompt, true);
			} else if ("dropdown".equals(inputType)) {
				ComboBox comboBox;
				((Item) (comboBox = new ComboBox("Combo", prompt, ""))).hint = prompt;
				for (int i = 0; i < options.length; ++i) {
					comboBox.addItem(options[i], options[i]);
				}
				comboBox.selectedIndex = 0;
				comboBox.refreshLayout();
				formScreen.addItem(comboBox);
			}
			formScreen.addInfoItem("btnSubmit", "Selesai");
			this.canvasManager.register("QueryForm", formScreen, true, true);
		} else {
			this.canvasManager.showScreen("QueryForm");
		}
	}

	public final void showCustomStatusForm(final int presence, final String message, final int listIndex) {
		if (!this.canvasManager.hasScreen("CUSTOMSTAT")) {
			int n3 = this.canvasManager.screenWidth;
			int n4 = this.canvasManager.screenHeight * 80 / 100;
			int n5 = (this.canvasManager.screenHeight - n4) / 2;
			int n6 = (this.canvasManager.screenWidth - n3) / 2;
			FormScreen formScreen = new FormScreen(n6, n5, n3, n4);
			if (listIndex == 0) {
				formScreen.pendinglabel = "ADD";
			} else {
				formScreen.pendinglabel = "EDIT";
				formScreen.lastIndex = listIndex - 6;
			}
			((MenuScreen) formScreen).subtitle = "Custom Status Form";
			formScreen.formTitle = this.canvasManager.history.name;
			formScreen.background = ImageCache.getInstance().loadImage("presence");
			ComboBox comboBox;
			((Item) (comboBox = new ComboBox("Combo", "Status ", "ADA"))).hint = "Pilih status";
			comboBox.addItem("1", "ADA");
			comboBox.addItem("2", "CHAT");
			comboBox.addItem("3", "SEDANG PERGI");
			comboBox.addItem("4", "JANGAN DI GANGGU");
			comboBox.addItem("5", "TAK TERLIHAT");
			comboBox.selectedIndex = presence - 1;
			comboBox.refreshLayout();
			formScreen.addItem(comboBox);
			formScreen.addTextField("Status lain", message, 0, "Masukkan status lain", true);
			formScreen.addInfoItem("btnChange", "Ganti");
			this.canvasManager.register("CUSTOMSTAT", formScreen, true, true);
		} else {
			this.canvasManager.showScreen("CUSTOMSTAT");
		}
	}

	public final void showContactInfo(final RosterContact contact) {
		if (!this.canvasManager.hasScreen("ContactInfo")) {
			int n = this.canvasManager.screenWidth;
			int n2 = this.canvasManager.screenHeight * 80 / 100;
			int n3 = (this.canvasManager.screenHeight - n2) / 2;
			int n4 = (this.canvasManager.screenWidth - n) / 2;
			FormScreen formScreen;
			((MenuScreen) (formScreen = new FormScreen(n4, n3, n, n2))).subtitle = "Info kontak";
			formScreen.formTitle = "Info kontak";
			formScreen.background = ImageCache.getInstance().loadImage("roster");
			if (contact.onlineIcon != null && this.showAvatar) {
				final int x = formScreen.left + formScreen.width - contact.onlineIcon.getWidth() - 2;
				final int y = formScreen.top + 2;
				contact.onlineIcon.getWidth();
				contact.onlineIcon.getHeight();
				ImageItem imageItem;
				(imageItem = new ImageItem(x, y, contact.onlineIcon)).visible = false;
				formScreen.addItem(imageItem);
			} else {
				final Image image = ImageCache.getInstance().loadImage("avatar");
				final int x2 = formScreen.left + formScreen.width - image.getWidth() - 2;
				final int y2 = formScreen.top + 2;
				image.getWidth();
				image.getHeight();
				ImageItem imageItem2;
				(imageItem2 = new ImageItem(x2, y2, image)).visible = false;
				formScreen.addItem(imageItem2);
			}
			String name = "- tersembunyi -";
			if (contact.group.equals("2") || contact.group.equals("3")) {
				name = contact.name;
			}
			formScreen.addTextField("User Id", name, 0, "ID kontak", false);
			formScreen.addTextField("Nick", contact.getDisplayName(), 0, "Nick", false);
			formScreen.addTextField("Status Message", contact.rawId, 0, "Status kontak", false);
			formScreen.addItem(new ButtonItem("btnclose", "Tutup"));
			this.canvasManager.register("ContactInfo", formScreen, true, true);
		} else {
			this.canvasManager.showScreen("ContactInfo");
		}
	}

	public final void showAddContact() {
		if (!this.canvasManager.hasScreen("AddContact")) {
			int n = this.canvasManager.screenWidth;
			int n2 = this.canvasManager.screenHeight * 80 / 100;
			int n3 = (this.canvasManager.screenHeight - n2) / 2;
			int n4 = (this.canvasManager.screenWidth - n) / 2;
			FormScreen formScreen;
			((MenuScreen) (formScreen = new FormScreen(n4, n3, n, n2))).subtitle = "Tambah kontak baru";
			formScreen.formTitle = this.canvasManager.history.name;
			formScreen.background = ImageCache.getInstance().loadImage("roster");
			formScreen.addTextField("User Id", "", 0, "Nomor HP kontak", true);
			formScreen.addTextField("Nick", "", 0, "Nick", true);
			formScreen.addInfoItem("btnclose", "Tambah");
			this.canvasManager.register("AddContact", formScreen, true, true);
		} else {
			this.canvasManager.showScreen("AddContact");
		}
	}

	public final void showInviteFriend() {
		if (!this.canvasManager.hasScreen("InvAFriend")) {
			int n = this.canvasManager.screenWidth;
			int n2 = this.canvasManager.screenHeight * 80 / 100;
			int n3 = (this.canvasManager.screenHeight - n2) / 2;
			int n4 = (this.canvasManager.screenWidth - n) / 2;
			FormScreen formScreen;
			((MenuScreen) (formScreen = new FormScreen(n4, n3, n, n2))).subtitle = "Invite A Friend";
			formScreen.formTitle = "Invite A Friend";
			formScreen.background = ImageCache.getInstance().loadImage("roster");
			formScreen.addTextField("Nomor Handphone", "", TextField.PHONENUMBER, "Ajak teman kalian dengan memasukkan nomor handphonenya.", true);
			formScreen.addInfoItem("send", "Kirim");
			formScreen.addInfoItem("close", "Tutup");
			this.canvasManager.register("InvAFriend", formScreen, true, true);
		} else {
			this.canvasManager.showScreen("InvAFriend");
		}
	}

	public final void showEditContact(final RosterContact contact) {
		if (!this.canvasManager.hasScreen("EditContact")) {
			int n = this.canvasManager.screenWidth;
			int n2 = this.canvasManager.screenHeight * 80 / 100;
			int n3 = (this.canvasManager.screenHeight - n2) / 2;
			int n4 = (this.canvasManager.screenWidth - n) / 2;
			FormScreen formScreen;
			((MenuScreen) (formScreen = new FormScreen(n4, n3, n, n2))).subtitle = "Edit info kontak";
			formScreen.formTitle = this.canvasManager.history.name;
			formScreen.background = ImageCache.getInstance().loadImage("roster");
			String name = "- tersembunyi -";
			if (contact.group.equals("2") || contact.group.equals("3")) {
				name = contact.name;
			}
			formScreen.pendinglabel = contact.name;
			formScreen.addTextField("User Id", name, 0, "ID kontak", false);
			formScreen.addTextField("Nick", contact.getDisplayName(), 0, "Masukkan nick baru disini", true);
			formScreen.addInfoItem("btnclose", "Simpan");
			this.canvasManager.register("EditContact", formScreen, true, true);
		} else {
			this.canvasManager.showScreen("EditContact");
		}
	}

	public final void showRoster() {
		RosterCanvas rosterCanvas;
		if (!this.canvasManager.hasScreen("RosterCanvas2")) {
			int screenHeight = this.canvasManager.screenHeight;
			int screenWidth = this.canvasManager.screenWidth;
			((MenuScreen) (rosterCanvas = new RosterCanvas(0, 0, screenWidth, screenHeight))).subtitle = "Kontak Anda";
			rosterCanvas.background = ImageCache.getInstance().loadImage("roster");
			MenuItem menuItem;
			(menuItem = new MenuItem("Com", "Komunikasi")).addSubmenuItem(new MenuItem("Chat", "Chat"));
			menuItem.addSubmenuItem(new MenuItem("Panggil", "Panggil"));
			menuItem.addSubmenuItem(new MenuItem("SharePhoto", "Kirim foto"));
			menuItem.addSubmenuItem(new MenuItem("contacts", "Kontak Anda"));
			menuItem.addSubmenuItem(new MenuItem("group", "Grup Anda"));
			rosterCanvas.addItem(menuItem);
			rosterCanvas.addItem(new MenuItem("mnuStatus", "Status Anda"));
			rosterCanvas.addItem(new MenuItem("mnuInvite", "Invite a friend"));
			MenuItem menuItem2 = new MenuItem("mnuAddContact", "Tambah kontak");
			MenuItem menuItem3;
			(menuItem3 = new MenuItem("mnuManage", "Atur kontak")).addSubmenuItem(new MenuItem("contactInfo", "Info kontak"));
			menuItem3.addSubmenuItem(new MenuItem("contactTrust", "Beri nomor HP"));
			menuItem3.addSubmenuItem(new MenuItem("contactEdit", "Ubah kontak"));
			menuItem3.addSubmenuItem(new MenuItem("contactIgnore", "Abaikan Kontak"));
			menuItem3.addSubmenuItem(new MenuItem("contactDel", "Hapus kontak"));
			menuItem3.addSubmenuItem(new MenuItem("manageGroup", "Atur grup"));
			menuItem3.addSubmenuItem(new MenuItem("refresh", "Lihat Avatar"));
			menuItem3.addSubmenuItem(new MenuItem("myAvatar", "Ganti avatar Anda"));
			rosterCanvas.addItem(menuItem2);
			rosterCanvas.addItem(menuItem3);
			rosterCanvas.addItem(new MenuItem("ignorelist", "Daftar yang terabaikan"));
			rosterCanvas.addItem(new MenuItem("close", "Tutup"));
			rosterCanvas.leftSoftText = "Pilihan";
			rosterCanvas.rightSoftText = "Tutup";
			this.canvasManager.register("RosterCanvas2", rosterCanvas, true, true);
		} else {
			rosterCanvas = (RosterCanvas) this.canvasManager.getScreen("RosterCanvas2");
			this.canvasManager.showScreen("RosterCanvas2");
		}
		rosterCanvas.resetMenuPosition();
	}

	public final void showFileList(final String currentDir) {
		final int n;
		if ((n = (System.getProperty("microedition.io.file.FileConnection.version") != null) ? 1 : 0) != 0) {
			FileBrowser fileBrowser;
			if (!this.canvasManager.hasScreen("FileListCanvas")) {
				int n2 = this.canvasManager.screenWidth - 18;
				int n3 = this.canvasManager.screenHeight - 18;
				int n4 = (this.canvasManager.screenWidth - n2) / 2;
				final int n5 = (this.canvasManager.screenHeight - n3) / 2;
				(fileBrowser = new FileBrowser(n4, n5, n2, n3)).background = this.canvasManager.history.icon;
				fileBrowser.currentDir = currentDir;
				fileBrowser.leftSoftText = "Pilihan";
				fileBrowser.rightSoftText = "Tutup";
				this.canvasManager.register("FileListCanvas", fileBrowser, true, true);
			} else {
				fileBrowser = (FileBrowser) this.canvasManager.getScreen("FileListCanvas");
				this.canvasManager.showScreen("FileListCanvas");
			}
			fileBrowser.resetMenuPosition();
		} else {
			this.showNotice("", "Anda tidak dapat membuka daftar list", 0);
		}
	}

	public final void showDisplayable(final Displayable displayable) {
		this.mainCanvas.stop();
		Display.getDisplay(this.midlet).setCurrent(displayable);
	}

	public final void showProgress() {
		this.canvasManager.removeScreen("ProgressDialog", true);
		this.canvasManager.focusLast();
	}

	public final void setPresence(final int n) {
		this.canvasManager.getScreen("TopLogoCanvas");
		this.presence = n;
		RmsStore.getInstance().writeRecord("mainSettings", "presence", String.valueOf(n).getBytes(), 'N');
	}

	public final void initCanvas() {
		this.mainCanvas.display = Display.getDisplay(this.midlet);
		this.mainCanvas.setFullScreenMode(true);
		this.mainCanvas.start();
		this.mainCanvas.inputEnabled = true;
	}

	public final void init() {
		this.platform = System.getProperty("microedition.platform");
		if (this.platform.equals("j2me")) {
			final String property = System.getProperty("device.model");
			if (property != null) {
				this.platform = property;
			}
		}
		this.mainCanvas = new MainCanvas();
		this.mainCanvas.setFullScreenMode(true);
		this.mainCanvas.display = Display.getDisplay(this.midlet);
		EventDispatcher.getInstance().addHandler(new ProtocolHandler());
		EventDispatcher.getInstance().addHandler(new RosterInterceptor());
		EventDispatcher.getInstance().addHandler(new ChatHandler());
		EventDispatcher.getInstance().addHandler(new ChatProtocolHandler());
		EventDispatcher.getInstance().addHandler(new MessageHandler());
		EventDispatcher.getInstance().addHandler(new DownloadHandler());
		this.canvasManager.showClock = false;
		this.showSplash(this.mainCanvas.getWidth(), this.mainCanvas.getHeight());
		this.mainCanvas.start();
		RmsStore.getInstance();
		RecordStore open = null;
		try {
			open = RmsStore.openStore("mainSettings");
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
		this.session.uiController = this;
		this.session.recoveryCode = RmsStore.getInstance().readStringFrom("mainSettings", "mobileNumber", "", open);
		this.password = RmsStore.getInstance().readStringFrom("mainSettings", "password", "", open);
		this.session.selfName = RmsStore.getInstance().readStringFrom("mainSettings", "alias", "", open);
		this.enrollStatus = Short.parseShort(RmsStore.getInstance().readStringFrom("mainSettings", "enrollStatus", "0", open));
		this.presence = Integer.parseInt(RmsStore.getInstance().readStringFrom("mainSettings", "presence", "1", open));
		this.customStatusMsg = RmsStore.getInstance().readStringFrom("mainSettings", "customStatusMsg", "", open);
		final String rememberPasswordValue = RmsStore.getInstance().readStringFrom("mainSettings", "rememberPassword", "false", open);
		this.session.vibrateSeconds = RmsStore.getInstance().readStringFrom("mainSettings", "vibrateLevel", "3", open);
		this.session.statusText = RmsStore.getInstance().readStringFrom("mainSettings", "volumeLevel", "3", open);
		this.session.userId = RmsStore.getInstance().readStringFrom("mainSettings", "blogAlias", "", open);
		this.themeName = RmsStore.getInstance().readStringFrom("mainSettings", "themeSelected", "default", open);
		if (rememberPasswordValue.equals("true")) {
			this.rememberPassword = true;
		}
		final String systemLockValue = RmsStore.getInstance().readStringFrom("mainSettings", "systemLock", "false", open);
		this.canvasManager.active = false;
		if (systemLockValue.equals("true")) {
			this.canvasManager.active = true;
		}
		final String showAvatarValue = RmsStore.getInstance().readStringFrom("mainSettings", "showAvatar", "true", open);
		if (showAvatarValue.equals("false")) {
			this.showAvatar = false;
		}
		if (RmsStore.getInstance().readStringFrom("mainSettings", "showClock", "false", open).equals("true")) {
			this.canvasManager.showClock = true;
		} else {
			this.canvasManager.showClock = false;
		}
		this.loadPhotoSettings(open);
		this.loadCustomStatus(open);
		this.otherIMList = new Vector();
		this.loadOtherIMs(open);
		try {
			this.otherIMIcon = Image.createImage("/image/otherIM.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		this.statusText = "by pelangi";
		this.loadPhotoHistory(open);
		this.statusText = "Menunggu tambahan...";
		this.loadWidgetInfos(open);
		this.loadWidgetList(open);
		this.statusText = "by pelangi";
		this.loadIgnoreList(open);
		this.statusText = "customized ";
		this.loadBookmarks(open);
		this.statusText = "by pelangi";
		this.loadChatHistory(open);
		this.statusText = "by pelangi";
		this.loadHistorySettings(open);
		try {
			open.closeRecordStore();
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}
		this.statusText = "customized ";
		this.loadAvatars();
		this.statusText = "by pelangi";
		this.loadSettingsAndThemes();
		this.statusText = "by pelangi";
		this.getIconList();
		this.statusText = "Memeriksa ERROR";
		this.statusText = "by pelangi";
		ErrorStore.takeErrorMessage();
		this.started = true;
	}

	private void loadPhotoSettings(final RecordStore recordStore) {
		final String readStringFrom = RmsStore.getInstance().readStringFrom("mainSettings", "registerNum", "0|", recordStore);
		final DelimitedReader delimitedReader;
		(delimitedReader = new DelimitedReader()).setData(readStringFrom.getBytes());
		this.registerNumbers = new Vector();
		for (int n = 0, int1 = Integer.parseInt(delimitedReader.readToken()); n < int1; ++n) {
			final String token = delimitedReader.readToken();
			this.registerNumbers.addElement(token);
		}
	}

	private void storeRegisterNumber(final String s) {
		this.registerNumbers.addElement(s);
		final StringBuffer sb = new StringBuffer();
		final int size = this.registerNumbers.size();
		sb.append(size);
		sb.append('|');
		for (int i = 0; i < size; ++i) {
			sb.append((String) this.registerNumbers.elementAt(i));
			sb.append('|');
		}
		RmsStore.getInstance().writeRecord("mainSettings", "registerNum", sb.toString().getBytes(), 'S');
	}

	public final void addRegisterNumber(final String s) {
		if (this.registerNumbers.size() <= 5) {
			if (!this.registerNumbers.contains(s)) {
				this.session.requestRegistration(s);
				this.storeRegisterNumber(s);
			}
		} else {
			this.showNotice("", "Aplikasi rusak.silahkan install ulang!", 0);
		}
	}

	public final void checkEnrollment() {
		if (this.enrollStatus >= 4) {
			if (this.session.loggedIn) {
				this.showNotice("DIALOG", "Anda sudah terkoneksi", 0);
			} else {
				this.showDialog(1, "Nomor Anda " + this.session.recoveryCode + " ?", "", 1);
			}
		} else {
			switch (this.enrollStatus) {
				case 0: {
					this.showDialog(1, "Anda ingin login sekarang?", "", 5);
					break;
				}
				case 1: {
					this.showDialog(1, "(berikutnya) Langkah 2: Pilih metode verifikasi", "", 5);
					break;
				}
				case 3: {
					this.showDialog(1, "(berikutnya) Langkah 3: Memproses akun", "", 5);
					break;
				}
			}
		}
	}

	public final void showMenu() {
		this.isMenuVisible = true;
		final StatsWidget statsWidget = new StatsWidget(this.canvasManager.screenWidth - 45, -2, 20, 20);
		this.canvasManager.register("TopLogoCanvas", statsWidget, false, false);
		final SettingsScreen helperDialog = new SettingsScreen(0, 0, 0, 0);
		this.canvasManager.register("HelperDialogCanvas", helperDialog, false, false);
		final MainMenuCanvas mainMenuCanvas = new MainMenuCanvas(this.canvasManager.screenWidth - 44, (this.canvasManager.screenHeight - 158) / 2 - 10, 44, 168);
		if (this.canvasManager.screenHeight <= 168) {
			mainMenuCanvas.setSize(44, 113);
			mainMenuCanvas.setPosition(this.canvasManager.screenWidth - 44, (this.canvasManager.screenHeight - 113 + 10) / 2);
			mainMenuCanvas.selectedIndex = 1;
			mainMenuCanvas.targetIndex = 1;
		}
		((MenuScreen) mainMenuCanvas).subtitle = "Menu";
		this.canvasManager.register("MenuCanvas", mainMenuCanvas, true, true);
		this.canvasManager.showScreen("MenuCanvas");
		this.refreshMenu(false);
		if (this.firstRun) {
			this.checkEnrollment();
		}
	}

	public final void refreshMenu(final boolean b) {
		final MainMenuCanvas mainMenuCanvas = (MainMenuCanvas) this.canvasManager.getScreen("MenuCanvas");
		if (b) {
			mainMenuCanvas.loadMenu();
		}
		for (int size = this.widgetInfos.size(), i = 0; i < size; ++i) {
			final WidgetInfo widgetInfo;
			if ((widgetInfo = (WidgetInfo) this.widgetInfos.elementAt(i)).enabled) {
				Image image;
				if ((image = ImageCache.getInstance().loadImage(widgetInfo.iconPath)) == null) {
					image = ImageCache.getInstance().loadImage("/image/theme/verTheme/toggleMenu.png");
				}
				MainMenuCanvas.addMenuItem(new MenuItem(100, widgetInfo.id, image, widgetInfo.command));
			}
		}
	}

	public final void showLowerOption(final String text) {
		if (!this.canvasManager.screensByName.containsKey("LowerOptionCanvas") && text != null) {
			final HelperBar helperBar;
			(helperBar = new HelperBar(0, this.canvasManager.screenHeight - 25, this.canvasManager.screenWidth, 25)).text = text;
			this.canvasManager.register("LowerOptionCanvas", helperBar, false, false);
		}
	}

	public final void showProgressMessage(final String message) {
		final ProgressDialog progressDialog;
		(progressDialog = new ProgressDialog(25, 25, 75, 20)).setMessage(message);
		this.canvasManager.register("ProgressDialog", progressDialog, true, true);
		this.canvasManager.showScreen("ProgressDialog");
	}

	public final void showNotice(final String title, final String message, final int kind) {
		this.canvasManager.addNotice(title, message, kind, null);
		this.canvasManager.getScreen("HelperDialogCanvas");
	}

	public final void showDialog(final int kind, final String question, final String payload, final int dialogType) {
		this.canvasManager.addNotice(String.valueOf(dialogType), question, kind, payload);
	}

	public final void showTicker(final String name, final String kind, final String arg1, final String arg2, final String arg3) {
		this.canvasManager.addTicker(name, kind, arg1, arg2, arg3);
	}

	public final void updateTicker() {
		String displayName = "";
		int unread;
		if ((unread = MessageManager.getInstance().getUnreadCount()) > 0) {
			if (MessageManager.getInstance().unreadCounts.size() == 1) {
				final String s = (String) MessageManager.getInstance().unreadCounts.keys().nextElement();
				final RosterContact contact;
				final int index;
				if ((displayName = (contact = RosterStore.getInstance().getItem(s)).displayName).length() == 0 && (index = contact.name.indexOf("@")) != -1) {
					displayName = contact.name.substring(0, index);
				}
			}
			this.showTicker(displayName, "chatTicker", "0xFF0000", "0x00FF00", String.valueOf(unread));
			return;
		}
		ScreenManager.getInstance().chatTickers.removeAllElements();
	}

	public final void connect() {
		this.showProgressMessage("berani_beda ");
		if (this.session == null) {
			this.session = ChatClient.getInstance();
		}
		this.session.reconnect();
	}

	public final void onChatMessage(final String recipient, final String text) {
		final String hour = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		final String minute = String.valueOf(Calendar.getInstance().get(Calendar.MINUTE));
		final ChatMessage message = this.buildChatMessage(recipient, this.senderName, text, hour + ":" + minute, true, "0xFF0000");
		if (this.chatHistoryEnabled) {
			this.addChatMessage(recipient, message);
		}
		MessageManager.getInstance().addMessage(message);
		this.session.sendMessage(recipient, text);
	}

	public final void onFormSubmit(final String action, final FormScreen formScreen) {
		if (formScreen.title.equals("LoginCanvas")) {
			this.canvasManager.removeScreen(formScreen.title, true);
			final String userId = formScreen.getItemText(0);
			if (action.equals("btnforogot")) {
				this.session.requestPasswordReset(userId);
			} else {
				this.password = formScreen.getItemText(1);
				this.rememberPassword = ((CheckBoxItem) formScreen.getItem(2)).checked;
				this.setPresence(this.presence);
				this.session.login(userId, this.password);
				if (this.rememberPassword) {
					RmsStore.getInstance().writeRecord("mainSettings", "password", this.password.getBytes(), 'S');
				} else {
					RmsStore.getInstance().deleteRecord("mainSettings", "password");
				}
				RmsStore.getInstance().writeRecord("mainSettings", "rememberPassword", String.valueOf(this.rememberPassword).getBytes(), 'S');
			}
		} else if (formScreen.title.equals("ContactInfo")) {
			this.canvasManager.removeScreen(formScreen.title, true);
			this.canvasManager.focusLast();
		} else if (formScreen.title.equals("CUSTOMSTAT")) {
			this.presence = Integer.parseInt(((ComboBox) formScreen.getItem(0)).getText());
			this.customStatusMsg = formScreen.getItem(1).getText();
			this.session.setPresence(this.presence, this.customStatusMsg);
			this.setPresence(this.presence);
			this.customStatusMsg = SpriteTags.getInstance().replaceNamesWithTags(this.customStatusMsg);
			if (formScreen.pendinglabel.equals("ADD")) {
				this.addCustomStatus(this.presence, this.customStatusMsg);
			} else if (formScreen.pendinglabel.equals("EDIT")) {
				this.replaceCustomStatus(this.presence, this.customStatusMsg, formScreen.lastIndex);
			}
			RmsStore.getInstance().writeRecord("mainSettings", "presence", String.valueOf(this.presence).getBytes(), 'S');
			RmsStore.getInstance().writeRecord("mainSettings", "customStatusMsg", this.customStatusMsg.getBytes(), 'S');
			this.canvasManager.removeScreen(formScreen.title, true);
			this.canvasManager.focusLast();
		} else if (formScreen.title.equals("AddContact")) {
			final String contactId = ((TextInputItem) formScreen.getItem(0)).getText();
			final String nick = ((TextInputItem) formScreen.getItem(1)).getText();
			this.canvasManager.removeScreen(formScreen.title, true);
			this.canvasManager.focusLast();
			if (!contactId.trim().equals("") && !nick.trim().equals("")) {
				this.session.addFriend(contactId, nick);
			} else {
				this.showNotice("", "Tidak dapat menambah kontak ini", 0);
			}
		} else if (formScreen.title.equals("EditContact")) {
			final String contactId = formScreen.pendinglabel;
			final String nick = ((TextInputItem) formScreen.getItem(1)).getText();
			this.canvasManager.removeScreen(formScreen.title, true);
			this.canvasManager.focusLast();
			if (!contactId.trim().equals("") && !nick.trim().equals("")) {
				this.session.editFriend(contactId, nick);
			} else {
				this.showNotice("", "Tidak dapat mengedit kontak ini", 0);
			}
		} else if (formScreen.title.equals("InvAFriend")) {
			final String phoneNumber = formScreen.getItem(0).getText();
			if (action.equals("send")) {
				if (phoneNumber.length() > 0) {
					try {
						SmsVerifier.getInstance().sendSms("Anda telah di ajak oleh teman Anda untuk ikut bergabung ke YehBA.download di http://www.download.example  - pelangi -", phoneNumber);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					this.canvasManager.removeScreen(formScreen.title, true);
					this.canvasManager.focusLast();
				} else {
					this.showNotice("", "Silahkan beri informasi secara detil", 0);
				}
			} else {
				this.canvasManager.removeScreen(formScreen.title, true);
				this.canvasManager.focusLast();
			}
		} else if (formScreen.title.equals("SearchChatRoom")) {
			final String roomQuery = ((TextInputItem) formScreen.getItem(0)).getText();
			this.canvasManager.removeScreen(formScreen.title, true);
			this.canvasManager.focusLast();
			this.session.searchChat(roomQuery);
		} else if (formScreen.title.equals("CreateRoom")) {
			final String roomName = ((TextInputItem) formScreen.getItem(0)).getText();
			if (((CheckBoxItem) formScreen.getItem(1)).checked) {
				final String roomPassword = ((TextInputItem) formScreen.getItem(2)).getText();
				this.session.joinRoom(roomName, roomPassword);
			} else {
				this.session.joinChat(roomName);
			}
			this.canvasManager.removeScreen(formScreen.title, true);
			this.canvasManager.focusLast();
		} else if (formScreen.title.equals("ChangeSubRoom")) {
			final String subject = ((TextInputItem) formScreen.getItem(0)).getText();
			this.canvasManager.removeScreen(formScreen.title, true);
			this.canvasManager.focusLast();
			this.session.setChatSubject(formScreen.pendinglabel, subject);
		} else if (formScreen.title.equals("ChgAliasCanvas")) {
			final String alias = ((TextInputItem) formScreen.getItem(0)).getText();
			this.canvasManager.removeScreen(formScreen.title, true);
			this.canvasManager.focusLast();
			this.session.loginName = alias;
			this.session.setChatAlias(alias);
		} else if (formScreen.title.equals("chgRoomPass")) {
			final String roomPassword = ((TextInputItem) formScreen.getItem(0)).getText();
			this.canvasManager.removeScreen(formScreen.title, true);
			this.canvasManager.focusLast();
			this.session.joinRoomWithKey(formScreen.formTitle, roomPassword);
		} else if (formScreen.title.equals("AddOtherIMCanvas")) {
			final String accountName = ((TextInputItem) formScreen.getItem(0)).getText();
			final String accountPassword = ((TextInputItem) formScreen.getItem(1)).getText();
			final String accountProtocol = ((ComboBox) formScreen.getItem(2)).getText();
			final ImAccount imAccount;
			(imAccount = new ImAccount()).name = accountName;
			imAccount.password = accountPassword;
			imAccount.protocol = accountProtocol;
			this.otherIMList.addElement(imAccount);
			this.saveOtherIMs();
			this.canvasManager.removeScreen(formScreen.title, true);
			this.showOtherIMList();
		} else if (formScreen.title.equals("AddWidget")) {
			final String widgetId = ((TextInputItem) formScreen.getItem(0)).getText();
			this.canvasManager.removeScreen(formScreen.title, true);
			this.session.requestWidget(widgetId);
			this.showProgressMessage("Mendownload");
		} else if (formScreen.title.equals("QueryForm")) {
			final DelimitedReader delimitedReader;
			(delimitedReader = new DelimitedReader()).setData(formScreen.pendinglabel.getBytes());
			final String queryCategory = delimitedReader.readToken();
			final String queryName = delimitedReader.readToken();
			final String inputType = delimitedReader.readToken();
			String answer = "";
			if ("text".equals(inputType)) {
				answer = formScreen.getItemText(0);
			} else if ("dropdown".equals(inputType)) {
				answer = formScreen.getItemText(0);
			} else {
				"yesno".equals(inputType);
			}
			if (queryCategory.equals("CHAT") && queryName.equals("ALIAS")) {
				this.session.send("CHAT|ALIAS|" + answer + "|");
			} else {
				this.session.send("QUERY|" + queryCategory + "|" + queryName + "|" + answer + "|");
			}
			this.canvasManager.removeScreen(formScreen.title, true);
			this.canvasManager.focusLast();
		} else if (formScreen.title.equals("broadCastMsg")) {
			final String message = ((TextInputItem) formScreen.getItem(1)).getText();
			this.canvasManager.removeScreen(formScreen.title, true);
			this.showRoster();
			this.session.broadcastChat(this.broadcastRecipients, message);
		} else if (formScreen.title.equals("PhotoViewer")) {
			if (action.equals("open")) {
				this.showDialog(1, "Lanjutkan?", formScreen.getItem(0).getText(), 17);
			} else if (action.equals("close")) {
				this.canvasManager.removeScreen(formScreen.title, true);
				this.canvasManager.focusLast();
			}
		} else if (formScreen.title.equals("GenericForm")) {
			final String query = formScreen.getItem(0).getText();
			this.session.queryDirectory(formScreen.pendinglabel, query);
			this.canvasManager.removeScreen(formScreen.title, true);
			this.canvasManager.focusLast();
		} else if (formScreen.title.equals("HistoryCanvas")) {
			if (((OptionsForm) formScreen).panelIndex == 0) {
				this.photoHistoryEnabled = ((CheckBoxItem) formScreen.getItem(0)).checked;
			} else {
				this.chatHistoryEnabled = ((CheckBoxItem) formScreen.getItem(0)).checked;
			}
			this.saveHistorySettings();
		}
		formScreen.showOptionCanvas();
	}

	public final void onMenuAction(final int dialogType, final String s) {
		switch (dialogType) {
			case 1: {
				this.showDialog(2, "Anda ingin login dengan nomor lain?", "", 6);
				return;
			}
			case 22: {
				this.pendingWidgets.removeAllElements();
				break;
			}
			case 13: {
				final DelimitedReader delimitedReader;
				(delimitedReader = new DelimitedReader()).setData(s.getBytes());
				final String userId = delimitedReader.readToken();
				final String userName = delimitedReader.readToken();
				this.session.send("CHAT|SUBREQ|NO|" + userId + "|" + userName + "|");
				break;
			}
			case 8: {
				final String friendId = s.substring(0, s.indexOf("!"));
				final StringBuffer sb;
				(sb = new StringBuffer()).append("DENYFRIEND|");
				sb.append(friendId);
				sb.append("|");
				this.session.send(sb.toString());
				return;
			}
			case 23: {
				CameraScreen.getInstance().setTarget("AVATAR_UPLOAD", s);
				return;
			}
		}
		this.canvasManager.focusLast();
	}

	public final void onMenuTextAction(final int dialogType, final String s) {
		switch (dialogType) {
			case 1: {
				this.connect();
				return;
			}
			case 2: {
				this.saveChatHistory();
				this.midlet.destroyApp(true);
				return;
			}
			case 5: {
				this.showEnrollment();
				return;
			}
			case 6: {
				this.enrollStatus = 0;
				this.session.loginAttempts = 0;
				this.myAvatar = null;
				RmsStore.getInstance().deleteRecord("FileSystem", "avatar/myavatar");
				this.showEnrollment();
				return;
			}
			case 3: {
				this.session.deleteFriend(s);
				return;
			}
			case 10: {
				final DelimitedReader delimitedReader;
				(delimitedReader = new DelimitedReader()).setData(s.getBytes());
				final String roomName = delimitedReader.readToken();
				final String memberName = delimitedReader.readToken();
				this.session.kickUser(roomName, memberName);
				return;
			}
			case 11: {
				final DelimitedReader delimitedReader;
				(delimitedReader = new DelimitedReader()).setData(s.getBytes());
				final String roomName = delimitedReader.readToken();
				final String memberName = delimitedReader.readToken();
				this.session.grantModerator(roomName, memberName);
				break;
			}
			case 9: {
				final DelimitedReader delimitedReader;
				(delimitedReader = new DelimitedReader()).setData(s.getBytes());
				final String roomName = delimitedReader.readToken();
				final String memberName = delimitedReader.readToken();
				this.session.banUser(roomName, memberName);
				return;
			}
			case 12: {
				final DelimitedReader delimitedReader;
				(delimitedReader = new DelimitedReader()).setData(s.getBytes());
				final String roomName = delimitedReader.readToken();
				final String memberName = delimitedReader.readToken();
				this.session.revokeModerator(roomName, memberName);
				break;
			}
			case 13: {
				final DelimitedReader delimitedReader;
				(delimitedReader = new DelimitedReader()).setData(s.getBytes());
				final String userId = delimitedReader.readToken();
				final String userName = delimitedReader.readToken();
				this.session.send("CHAT|SUBREQ|YES|" + userId + "|" + userName + "|");
				return;
			}
			case 16: {
				final QueryStringBuilder queryStringBuilder = new QueryStringBuilder();
				queryStringBuilder.addParam("URL", s);
				final int screenHeight = this.canvasManager.screenHeight;
				final int screenWidth = this.canvasManager.screenWidth;
				queryStringBuilder.addIntParam("height", screenHeight * 40 / 100);
				queryStringBuilder.addIntParam("width", screenWidth * 40 / 100);
				final String caption = s;
				final String query = queryStringBuilder.query;
				new Thread() {
					public final void run() {
						super.run();
						final Image postImage = ImageStore.postImage("http://media.example:80/YSPImageManager/ImageManagerServlet", query);
						AppController.this.showPhotoViewer(postImage, caption, ImageStore.lastBytes);
					}
				}.start();
				return;
			}
			case 17: {
				try {
					if (this.midlet.platformRequest(s)) {
						this.midlet.destroyApp(true);
					}
					return;
				} catch (ConnectionNotFoundException ex) {
					ex.printStackTrace();
					return;
				}
			}
			case 18: {
				this.clearPhotoHistory();
				this.showPhotoHistory();
				break;
			}
			case 20: {
				this.clearChatHistory();
				this.canvasManager.removeScreen(s, true);
				break;
			}
			case 19: {
				this.clearChatHistoryFor(s);
				this.showChatHistory();
				return;
			}
			case 8: {
				final int index = s.indexOf("!");
				final String friendId = s.substring(0, index);
				final String friendName = s.substring(index + 1);
				final StringBuffer sb;
				(sb = new StringBuffer()).append("ALLOWFRIEND|");
				sb.append(friendId);
				sb.append("|");
				sb.append(friendName);
				sb.append("|");
				this.session.send(sb.toString());
				if (!RosterStore.getInstance().containsItem(friendId)) {
					RosterStore.getInstance().addItem(friendId, friendName, new String[] { "YehBA*" });
					return;
				}
				if (!friendName.equals("")) {
					RosterStore.getInstance().getItem(friendId).displayName = friendName;
					return;
				}
				return;
			}
			case 4: {
				this.showProgressMessage("Tunggu " + s);
				this.session.joinChat(s);
				return;
			}
			case 23: {
				this.showFileList("AVATAR_UPLOAD");
				return;
			}
			case 15: {
				this.removeSpriteEntry(s, 1);
				this.canvasManager.removeScreen("SettingCanvas", true);
				this.canvasManager.focusLast();
				this.showNotice("", s + " terhapus", 0);
				return;
			}
			case 14: {
				this.removeSpriteEntry(s, 0);
				this.canvasManager.removeScreen("SettingCanvas", true);
				this.saveSmileyGroups();
				this.canvasManager.focusLast();
				this.showNotice("", s + " terhapus", 0);
				return;
			}
			case 7: {
				if (this.session.loggedIn) {
					if (s.indexOf("YehBA*") != -1) {
						this.showProgressMessage("Logging off");
						this.session.logout();
					} else {
						this.showProgressMessage("Logging off " + s + " ...");
						this.session.logoutWithReason(s);
					}
					this.canvasManager.getScreen("LogOffList").closed = true;
					return;
				}
				this.midlet.destroyApp(true);
				return;
			}
			case 21: {
				this.canvasManager.removeScreen("WidgetCanvas", true);
				break;
			}
			case 22: {
				this.sendNextWidget();
				break;
			}
		}
		this.canvasManager.focusLast();
	}

	public final void refreshScreen() {
		if (this.canvasManager.pendingNotices.size() > 0) {
			return;
		}
		this.canvasManager.focusLast();
	}

	public final void onListSubmitted(final ListScreen listScreen) {
		final RosterStore rosterStore = RosterStore.getInstance();
		if (listScreen.subtitle.equals("Pengatur grup")) {
			final String contactId = listScreen.targetName;
			final int size = listScreen.items.size();
			int groupCount = 0;
			for (int i = 0; i < size; ++i) {
				if (!rosterStore.getGroup(i).title.equals("YehBA*")) {
					if (((Contact) listScreen.items.elementAt(i)).checked) {
						rosterStore.addToGroup(i, contactId);
						++groupCount;
					} else {
						rosterStore.removeFromGroup(i, rosterStore.getItem(contactId));
					}
				}
			}
			if (groupCount == 0) {
				rosterStore.addToGroup(rosterStore.indexOfGroup("YehBA*"), contactId);
			}
			final String[] groupNames = rosterStore.getGroupNames(contactId);
			this.session.updateRosterGroup(contactId, groupNames);
		} else if (listScreen.subtitle.equals("Daftar yang terabaikan")) {
			rosterStore.addGroup("YehBA*");
			final int size = listScreen.items.size();
			final Vector stillIgnored = new Vector();
			for (int j = 0; j < size; ++j) {
				final Contact contact;
				if ((contact = (Contact) listScreen.items.elementAt(j)).checked) {
					for (int k = 0; k < rosterStore.getGroupCount(); ++k) {
						final String id;
						if ((id = rosterStore.getGroup(k).title).equals("YehBA*")) {
							rosterStore.addToGroup(k, contact.tooltip);
						} else if (id.equals("IgnoreList")) {
							rosterStore.removeFromGroup(k, rosterStore.getItem(contact.tooltip));
						}
						rosterStore.getItem(contact.tooltip).hidden = !contact.checked;
					}
				} else {
					stillIgnored.addElement(contact.tooltip);
				}
			}
			this.setIgnoreList(stillIgnored);
			rosterStore.removeEmptyGroups();
			rosterStore.sortGroup(0);
		} else if (listScreen.subtitle.equals("Daftar kontak")) {
			String s = "";
			final int size = listScreen.items.size();
			final Vector recipients = new Vector();
			for (int i = 0; i < size; ++i) {
				final Contact contact;
				if ((contact = (Contact) listScreen.items.elementAt(i)).checked) {
					recipients.addElement(contact.tooltip);
					s = s + contact.caption + ";";
				}
			}
			this.broadcastRecipients = new String[recipients.size()];
			recipients.copyInto(this.broadcastRecipients);
			this.showBroadcastForm(s);
		} else if (listScreen.subtitle.equals("Daftar grup")) {
			String text = "";
			final int size = listScreen.items.size();
			final Vector recipients = new Vector();
			for (int i = 0; i < size; ++i) {
				final Contact contact;
				if ((contact = (Contact) listScreen.items.elementAt(i)).checked) {
					text = text + contact.caption + ";";
					final Vector members = rosterStore.getGroupByName(contact.caption).members;
					for (int j = 0; j < members.size(); ++j) {
						recipients.addElement(((RosterContact) members.elementAt(j)).name);
					}
				}
			}
			this.broadcastRecipients = new String[recipients.size()];
			recipients.copyInto(this.broadcastRecipients);
			this.showBroadcastForm(text);
		} else if (listScreen.subtitle.equals("Invite to Room")) {
			final int size = listScreen.items.size();
			final Vector invitees = new Vector();
			for (int i = 0; i < size; ++i) {
				final Contact contact = (Contact) listScreen.items.elementAt(i);
				if (contact.checked) {
					invitees.addElement(contact.tooltip);
				}
			}
			final String[] userIds = new String[invitees.size()];
			invitees.copyInto(userIds);
			this.session.inviteUsers(listScreen.targetName, userIds);
		}
		this.canvasManager.removeScreen(listScreen.title, true);
		this.canvasManager.focusLast();
	}

	public final void handleUploadedBytes(final byte[] photoData, final String target) {
		if (target.equals("AVATAR_UPLOAD")) {
			CameraScreen.getInstance().hasPhoto = true;
			CameraScreen.getInstance().target = target;
			CameraScreen.getInstance().photoImage = Image.createImage(photoData, 0, photoData.length);
			CameraScreen.getInstance().show();
			CameraScreen.getInstance().photoData = photoData;
			CameraScreen.getInstance().state = 2;
			return;
		}
		if (target.equals("SharePhoto")) {
			byte[] photoData2;
			if ((photoData2 = photoData) == null) {
				photoData2 = CameraScreen.getInstance().photoData;
			}
			if (photoData2 != null) {
				try {
					this.session.sendPhoto(CameraScreen.getInstance().userId, photoData2.length, photoData2);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public final ChatMessage buildChatMessage(final String key, final String sender, final String text, final String time, final boolean showTime, final String color) {
		int lineWidth = this.canvasManager.screenWidth - 40;
		final MenuScreen screen;
		if ((screen = this.canvasManager.getScreen("ChatCanvas")) != null && (lineWidth = screen.width - 40) < this.canvasManager.screenWidth - 40) {
			lineWidth = this.canvasManager.screenWidth - 40;
		}
		final Vector wrapText = ImageUtil.wrapText(formatChatLine(sender, text, time, showTime), Theme.monospaceFont, 5, lineWidth);
		final int size = wrapText.size();
		final String[] lines = new String[size];
		for (int i = 0; i < size; ++i) {
			lines[i] = (String) wrapText.elementAt(i);
			lines[i] = SpriteTags.getInstance().replaceNamesWithTags(lines[i]);
		}
		wrapText.removeAllElements();
		return new ChatMessage(key, sender, lines, time, color);
	}

	private static String formatChatLine(final String sender, final String text, final String time, final boolean showTime) {
		String displayName = sender;
		final int atIndex;
		if ((atIndex = sender.indexOf("@")) != -1) {
			displayName = displayName.substring(0, atIndex);
		}
		final RosterContact contact;
		if ((contact = RosterStore.getInstance().getItem(sender)) != null) {
			displayName = contact.getDisplayName();
		}
		String line;
		if (sender.indexOf(AppController.getInstance().senderName) != -1) {
			String selfName;
			if ((selfName = ChatClient.getInstance().selfName) == null || selfName.trim().length() == 0) {
				selfName = "Anda";
			}
			line = selfName + ": " + text;
		} else if (showTime) {
			line = "<" + time + ">" + text;
		} else {
			line = "<" + displayName + "> " + text;
		}
		return SpriteTags.getInstance().replaceNamesWithTags(line);
	}

	public final void selectRoomInList(final ContactGroup room) {
		if (this.canvasManager.getScreen("RoomListCanvas") != null) {
			((RoomListScreen) this.canvasManager.getScreen("RoomListCanvas")).selectRoomInChat(room);
		}
	}

	public final void setMobileNumber(final String recoveryCode) {
		if (this.session.recoveryCode != null && this.session.recoveryCode.length() > 0) {
			RmsStore.getInstance();
			RmsStore.deleteStore("mainSettings");
			RmsStore.getInstance();
			RmsStore.deleteStore("FileSystem");
			RmsStore.getInstance();
			RmsStore.deleteStore("AvatarRegistry");
		}
		this.presence = 1;
		RmsStore.getInstance().writeRecord("mainSettings", "mobileNumber", recoveryCode.getBytes(), 'S');
		this.session.recoveryCode = recoveryCode;
		this.connect();
	}

	public final void setEnrollNumber(final String recoveryCode) {
		this.session.recoveryCode = recoveryCode;
		this.setEnrollStatus(3);
		if (!this.session.connected) {
			this.connect();
		}
	}

	public final void submitPin(final String displayName) {
		if (!this.session.connected) {
			this.connect();
			this.session.displayName = displayName;
		} else {
			this.showProgressMessage("Memproses PIN");
			this.session.verifyRegistration(this.session.recoveryCode, displayName);
		}
	}

	public final void submitLogin(final String password, final String enrollEmail) {
		this.session.enrollEmail = enrollEmail;
		this.session.password = password;
		if (!this.session.connected) {
			this.connect();
		} else {
			this.showProgressMessage("Memproses");
			this.session.enrollAccount(this.session.recoveryCode, password, enrollEmail, this.session.clientVersion);
		}
	}

	public final void setEnrollStatus(final int i) {
		RmsStore.getInstance().writeRecord("mainSettings", "enrollStatus", String.valueOf(i).getBytes(), 'N');
		this.enrollStatus = (short) i;
	}

	public static void refreshAllBookmarks() {
		for (int size = MessageManager.getInstance().groupOrder.size(), i = 0; i < size; ++i) {
			final String name = MessageManager.getInstance().getGroupAt(i).name;
			ChatClient.getInstance().refreshChat(name);
		}
	}

	public final void loginWith(final ImAccount imAccount) {
		this.showProgressMessage("Logging " + imAccount.name + " akun...");
		this.session.sendCommand(imAccount.protocol, imAccount.name, imAccount.password, this.session.clientVersion);
	}

	private void loadCustomStatus(final RecordStore recordStore) {
		if (this.customStatusList == null) {
			this.customStatusList = new Vector();
			final String readStringFrom = RmsStore.getInstance().readStringFrom("mainSettings", "customStatus", "0|", recordStore);
			final DelimitedReader delimitedReader;
			(delimitedReader = new DelimitedReader()).setData(readStringFrom.getBytes());
			final String token;
			if ((token = delimitedReader.readToken()).length() != 0) {
				try {
					for (int int1 = Integer.parseInt(token), i = 0; i < int1; ++i) {
						final String token2 = delimitedReader.readToken();
						final String token3 = delimitedReader.readToken();
						this.customStatusList.addElement(token2 + "|" + token3.replace('\u0001', '|'));
					}
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void saveCustomStatus() {
		final int size = this.customStatusList.size();
		String s = size + "|";
		for (int i = 0; i < size; ++i) {
			final String status = (String) this.customStatusList.elementAt(i);
			final int n = status.indexOf('|') + 1;
			//a '|' in the text is kept as character 1, since '|' ends each field
			s = s + status.substring(0, n) + status.substring(n).replace('|', '\u0001') + "|";
		}
		RmsStore.getInstance().writeRecord("mainSettings", "customStatus", s.getBytes(), 'S');
	}

	private void addCustomStatus(final int n, final String str) {
		if (this.customStatusList.indexOf(n + "|" + str) == -1) {
			if (this.customStatusList.size() == 5) {
				this.customStatusList.removeElementAt(0);
			}
			this.customStatusList.addElement(n + "|" + str);
			this.saveCustomStatus();
		}
	}

	private void replaceCustomStatus(final int n, final String s, final int index) {
		if (this.customStatusList.size() > index) {
			this.customStatusList.removeElementAt(index);
			this.customStatusList.insertElementAt(n + "|" + s, index);
			this.saveCustomStatus();
		}
	}

	public final void removeCustomStatus(final int n) {
		final int size;
		if ((size = this.customStatusList.size()) > 0 && n < size) {
			this.customStatusList.removeElementAt(n);
			this.saveCustomStatus();
		}
	}

	public final ImAccount getOtherIM(final int index) {
		return (ImAccount) this.otherIMList.elementAt(index);
	}

	public final void removeOtherIM(final int index) {
		this.otherIMList.removeElementAt(index);
		this.saveOtherIMs();
	}

	private void saveOtherIMs() {
		final int size = this.otherIMList.size();
		String s = size + "|";
		for (int i = 0; i < size; ++i) {
			final ImAccount otherIM;
			s = s + (otherIM = this.getOtherIM(i)).name + "|" + otherIM.password + "|" + otherIM.protocol + "|" + otherIM.tag + "|";
		}
		RmsStore.getInstance().writeRecord("mainSettings", "IMList", s.getBytes(), 'S');
	}

	private void loadOtherIMs(final RecordStore recordStore) {
		this.otherIMList = new Vector();
		final String readStringFrom = RmsStore.getInstance().readStringFrom("mainSettings", "IMList", "0|", recordStore);
		final DelimitedReader delimitedReader;
		(delimitedReader = new DelimitedReader()).setData(readStringFrom.getBytes());
		final String token;
		if ((token = delimitedReader.readToken()).length() != 0) {
			try {
				for (int int1 = Integer.parseInt(token), i = 0; i < int1; ++i) {
					final ImAccount imAccount;
					(imAccount = new ImAccount()).name = delimitedReader.readToken();
					imAccount.password = delimitedReader.readToken();
					imAccount.protocol = delimitedReader.readToken();
					imAccount.tag = delimitedReader.readToken();
					this.otherIMList.addElement(imAccount);
				}
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		}
	}

	private void loadPhotoHistory(final RecordStore recordStore) {
		this.photoHistoryList = new Vector();
		final String readStringFrom = RmsStore.getInstance().readStringFrom("mainSettings", "photoHistory", "0|", recordStore);
		final DelimitedReader delimitedReader;
		(delimitedReader = new DelimitedReader()).setData(readStringFrom.getBytes());
		for (int n = 0, int1 = Integer.parseInt(delimitedReader.readToken()); n < int1; ++n) {
			final String[] array = new String[4];
			array[0] = delimitedReader.readToken();
			array[1] = delimitedReader.readToken();
			array[2] = delimitedReader.readToken();
			array[3] = delimitedReader.readToken();
			this.photoHistoryList.addElement(array);
		}
	}

	private void savePhotoHistory() {
		final int size = this.photoHistoryList.size();
		final StringBuffer sb;
		(sb = new StringBuffer()).append(size);
		sb.append('|');
		for (int i = 0; i < size; ++i) {
			final String[] array;
			sb.append((array = (String[]) this.photoHistoryList.elementAt(i))[0]);
			sb.append('|');
			sb.append(array[1]);
			sb.append('|');
			sb.append(array[2]);
			sb.append('|');
			sb.append(array[3]);
			sb.append("|");
		}
		RmsStore.getInstance().writeRecord("mainSettings", "photoHistory", sb.toString().getBytes(), 'S');
	}

	public final void addPhoto(final String[] array) {
		if (this.photoHistoryList.size() > 10) {
			this.photoHistoryList.removeElementAt(0);
		}
		this.photoHistoryList.addElement(array);
		this.savePhotoHistory();
	}

	public final void addPhotoEntry(final String s, final String s2, final String s3, final String s4) {
		final String[] array = new String[4];
		array[0] = s;
		array[1] = s2;
		array[2] = s3;
		array[3] = s4;
		this.photoHistoryList.addElement(array);
		this.savePhotoHistory();
	}

	private void clearPhotoHistory() {
		this.photoHistoryList.removeAllElements();
		RmsStore.getInstance().writeRecord("mainSettings", "photoHistory", "0|".getBytes(), 'S');
	}

	private static void loadSmileys(final String str) {
		final DelimitedReader delimitedReader;
		(delimitedReader = new DelimitedReader()).setData(str.getBytes());
		for (int n = 0, int1 = Integer.parseInt(delimitedReader.readToken()); n < int1; ++n) {
			final String token = delimitedReader.readToken();
			final String token2 = delimitedReader.readToken();
			final String token3 = delimitedReader.readToken();
			final String token4 = delimitedReader.readToken();
			final String token5 = delimitedReader.readToken();
			SpriteTags.getInstance().add(token, token2, token3, token4, token5);
		}
		SpriteTags.getInstance().sortNames();
	}

	private static void saveSmileys() {
		final int size = SpriteTags.getInstance().entries.size();
		final StringBuffer sb;
		(sb = new StringBuffer()).append(String.valueOf(size));
		sb.append("|");
		for (int i = 0; i < size; ++i) {
			final CsvIntPicker smileyEntry;
			sb.append((smileyEntry = (CsvIntPicker) SpriteTags.getInstance().entries.elementAt(i)).key);
			sb.append("|");
			sb.append(smileyEntry.prefix);
			sb.append("|");
			sb.append(smileyEntry.label);
			sb.append("|");
			sb.append(smileyEntry.valueCsv);
			sb.append("|");
			sb.append(smileyEntry.hint);
			sb.append("|");
		}
		final String s = sb.toString();
		RmsStore.getInstance().writeRecord("ybprops", "smileylist", s.getBytes(), 'S');
	}

	private void removeSpriteEntry(final String s, final int n) {
		if (n == 0) {
			if (SpriteTags.getInstance().remove(s)) {
				saveSmileys();
			}
		} else if (SpriteRegistry.getInstance().removeGroup(s)) {
			saveStatusList();
		}
	}

	private static void saveHashtables(final String key, final Hashtable hashtable, final Hashtable hashtable2) {
		final StringBuffer sb = new StringBuffer();
		sb.append(hashtable.size());
		sb.append('|');
		final Enumeration keys = hashtable.keys();
		while (keys.hasMoreElements()) {
			final String str = (String) keys.nextElement();
			final String str2 = (String) hashtable.get(str);
			sb.append(str);
			sb.append('|');
			sb.append(str2);
			sb.append('|');
		}
		final String s = sb.toString();
		RmsStore.getInstance().writeRecord("ybprops", key, s.getBytes(), 'S');
		if (!hashtable2.isEmpty()) {
			final StringBuffer sb2 = new StringBuffer();
			sb2.append(hashtable2.size());
			sb2.append('|');
			final Enumeration keys2 = hashtable2.keys();
			while (keys2.hasMoreElements()) {
				final String str3 = (String) keys2.nextElement();
				final String str4 = (String) hashtable2.get(str3);
				sb2.append(str3);
				sb2.append('|');
				sb2.append(str4);
				sb2.append('|');
			}
			final String s2 = sb2.toString();
			RmsStore.getInstance().writeRecord("ybprops", key + "-images", s2.getBytes(), 'S');
		}
	}

	public static void saveStatusList() {
		final int size = SpriteRegistry.getInstance().sprites.size();
		final StringBuffer sb;
		(sb = new StringBuffer()).append(String.valueOf(size));
		sb.append("|");
		for (int i = 0; i < size; ++i) {
			final FrameSequence frameSequence;
			sb.append((frameSequence = (FrameSequence) SpriteRegistry.getInstance().sprites.elementAt(i)).key);
			sb.append("|");
			sb.append(frameSequence.value);
			sb.append("|");
			sb.append(frameSequence.type);
			sb.append("|");
			sb.append(frameSequence.frameSpec);
			sb.append("|");
			sb.append(frameSequence.suffix);
			sb.append("|");
		}
		final String s = sb.toString();
		RmsStore.getInstance().writeRecord("ybprops", "statuslist", s.getBytes(), 'S');
	}

	private void loadThemes() {
		final String readString = RmsStore.getInstance().readString("mainSettings", "themelist", "0|");
		final DelimitedReader delimitedReader = new DelimitedReader();
		this.themeList = new Vector();
		delimitedReader.setData(readString.getBytes());
		for (int int1 = Integer.parseInt(delimitedReader.readToken()), i = 0; i < int1; ++i) {
			// entry length, always 3
			delimitedReader.readToken();
			final String[] array = new String[3];
			array[0] = delimitedReader.readToken();
			array[1] = delimitedReader.readToken();
			array[2] = delimitedReader.readToken();
			this.themeList.addElement(array);
		}
	}

	private void addTheme(final String[] array) {
		boolean b = false;
		for (int size = this.themeList.size(), i = 0; i < size; ++i) {
			b = b || ((String[]) this.themeList.elementAt(i))[0].equals(array[0]);
		}
		if (!b) {
			this.themeList.addElement(array);
		}
		this.saveThemes();
	}

	private void saveThemes() {
		final int size = this.themeList.size();
		final StringBuffer sb;
		(sb = new StringBuffer()).append(size);
		sb.append('|');
		for (int i = 0; i < size; ++i) {
			final String[] array;
			final int length = (array = (String[]) this.themeList.elementAt(i)).length;
			sb.append(length);
			sb.append('|');
			for (int j = 0; j < length; ++j) {
				sb.append(array[j]);
				sb.append('|');
			}
		}
		RmsStore.getInstance().writeRecord("mainSettings", "themelist", sb.toString().getBytes(), 'S');
	}

	private void loadSettingsAndThemes() {
		RmsStore.getInstance();
		RecordStore open = null;
		try {
			open = RmsStore.openStore("ybprops");
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
		final String smileyList = RmsStore.getInstance().readStringFrom("ybprops", "smileylist", "0|", open);
		final String smileyGroupIndexes = RmsStore.getInstance().readStringFrom("ybprops", "smileygroupindexes", "0|", open);
		final String statusList = RmsStore.getInstance().readStringFrom("ybprops", "statuslist", "0|", open);
		this.loadThemes();
		if (statusList.length() != 2 && smileyList.length() != 2) {
			this.statusText = "Menunggu tema...";
			applyThemeSettings(this.themeName);
			this.statusText = "menunggu ikon...";
			loadSmileys(smileyList);
			this.statusText = "Menunggu status...";
			loadStatusList(statusList);
		} else {
			try {
				final InputStream resourceAsStream = this.getClass().getResourceAsStream("/files/ybprops.xml");
				ThemeParser.getInstance().parse(resourceAsStream);
			} catch (NestedException ex) {
				ex.printStackTrace();
			} catch (IOException ex2) {
				ex2.printStackTrace();
			}
			if (ThemeParser.getInstance().success) {
				saveSmileys();
				saveStatusList();
				final String defaultThemeId;
				if ((defaultThemeId = ThemeParser.getInstance().defaultThemeId) != null) {
					saveHashtables(defaultThemeId, ThemeParser.getInstance().themeColors, ThemeParser.getInstance().themeUrls);
					RmsStore.getInstance().writeRecord("mainSettings", "themeSelected", defaultThemeId.getBytes(), 'S');
					final String[] themeDesc = ThemeParser.getInstance().themeDesc;
					applyThemeSettings(defaultThemeId);
					this.addTheme(themeDesc);
					ThemeParser.getInstance().defaultThemeId = null;
				}
			}
		}
		if (smileyGroupIndexes.length() > 2) {
			final DelimitedReader delimitedReader;
			(delimitedReader = new DelimitedReader()).setData(smileyGroupIndexes.getBytes());
			for (int n = 0, int1 = Integer.parseInt(delimitedReader.readToken()); n < int1; ++n) {
				final String groupName = delimitedReader.readToken();
				final String groupIndex = delimitedReader.readToken();
				final ScreenHistory bucket;
				if ((bucket = SpriteTags.getInstance().getBucket(groupName)) != null) {
					bucket.currentIndex = Integer.parseInt(groupIndex);
				}
			}
		}
		if (!this.themeName.equals("default")) {
			final String themeImages = RmsStore.getInstance().readStringFrom("ybprops", this.themeName + "-images", "0|", open);
			final DelimitedReader delimitedReader2;
			(delimitedReader2 = new DelimitedReader()).setData(themeImages.getBytes());
			for (int n2 = 0, int2 = Integer.parseInt(delimitedReader2.readToken()); n2 < int2; ++n2) {
				final String imageKey = delimitedReader2.readToken();
				final String imagePath = delimitedReader2.readToken();
				Theme.getInstance().imagePaths.put(imageKey, imagePath);
			}
			this.canvasManager.updateAll();
		}
		try {
			open.closeRecordStore();
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
		this.loadImages();
		this.resourceMap = Theme.getInstance().settings;
	}

	public final void applyTheme(final String s) {
		this.showProgressMessage("Mengganti tema...");
		applyThemeSettings(s);
		this.canvasManager.updateAll();
		this.showProgress();
		this.showNotice("", "Sebagian tema akan bekerja setelah Anda merestart aplikasi", 0);
	}

	public final void removeTheme(final String str, final int index) {
		this.showProgressMessage("Menghapus" + str + " Tema...");
		this.themeList.removeElementAt(index);
		RmsStore.getInstance().deleteRecord("ybprops", str);
		this.saveThemes();
		applyThemeSettings("default");
		this.canvasManager.updateAll();
		this.showThemeList();
		this.showNotice("", "Sebagian tema akan bekerja setelah Anda merestart aplikasi", 0);
		this.showProgress();
	}

	private static void applyThemeSettings(final String str) {
		final Theme instance = Theme.getInstance();
		final String readString = RmsStore.getInstance().readString("ybprops", str, "0|");
		final DelimitedReader delimitedReader;
		(delimitedReader = new DelimitedReader()).setData(readString.getBytes());
		for (int n = 0, int1 = Integer.parseInt(delimitedReader.readToken()); n < int1; ++n) {
			instance.put(delimitedReader.readToken(), delimitedReader.readToken());
		}
		RmsStore.getInstance().writeRecord("mainSettings", "themeSelected", str.getBytes(), 'S');
	}

	private static void loadStatusList(final String str) {
		final DelimitedReader delimitedReader;
		(delimitedReader = new DelimitedReader()).setData(str.getBytes());
		for (int n = 0, int1 = Integer.parseInt(delimitedReader.readToken()); n < int1; ++n) {
			final FrameSequence frameSequence;
			(frameSequence = new FrameSequence()).key = delimitedReader.readToken();
			frameSequence.value = delimitedReader.readToken();
			frameSequence.type = delimitedReader.readToken();
			frameSequence.frameSpec = delimitedReader.readToken();
			frameSequence.suffix = delimitedReader.readToken();
			frameSequence.parseFrames();
			SpriteRegistry.getInstance().addEntry(frameSequence);
		}
	}

	private void loadAvatars() {
		try {
			this.avatarRegistry = RmsStore.getInstance().readEntries("AvatarRegistry");
		} catch (InvalidRecordIDException ex) {
			ex.printStackTrace();
		} catch (RecordStoreNotOpenException ex2) {
			ex2.printStackTrace();
		} catch (RecordStoreException ex3) {
			ex3.printStackTrace();
		}
		final byte[] readRecord = RmsStore.getInstance().readRecord("FileSystem", "avatar/myavatar", true);
		try {
			if (readRecord == null) {
				return;
			}
			final Image image = Image.createImage(new ByteArrayInputStream(readRecord));
			final int n;
			if ((n = this.canvasManager.screenHeight * 13 / 100) >= 40) {
				this.myAvatar = image;
				return;
			}
			this.myAvatar = ImageUtil.createResizedImage(image, n, n);
		} catch (IOException ex4) {
			ex4.printStackTrace();
		}
	}

	private void loadWidgetInfos(final RecordStore recordStore) {
		this.widgetInfos = new Vector();
		this.widgetLists = new Vector();
		final String readStringFrom = RmsStore.getInstance().readStringFrom("mainSettings", "widgetPropList", "0|", recordStore);
		final DelimitedReader delimitedReader;
		(delimitedReader = new DelimitedReader()).setData(readStringFrom.getBytes());
		for (int n = 0, int1 = Integer.parseInt(delimitedReader.readToken()); n < int1; ++n) {
			final WidgetInfo widgetInfo;
			(widgetInfo = new WidgetInfo()).id = delimitedReader.readToken();
			widgetInfo.title = delimitedReader.readToken();
			widgetInfo.command = delimitedReader.readToken();
			widgetInfo.description = delimitedReader.readToken();
			widgetInfo.subtitle = delimitedReader.readToken();
			widgetInfo.iconPath = delimitedReader.readToken();
			widgetInfo.enabled = delimitedReader.readToken().equals("true");
			this.widgetInfos.addElement(widgetInfo);
		}
	}

	public final void saveWidgetInfos() {
		final int size = this.widgetInfos.size();
		String s = size + "|";
		for (int i = 0; i < size; ++i) {
			final WidgetInfo widgetInfo = (WidgetInfo) this.widgetInfos.elementAt(i);
			s = s + widgetInfo.id + "|";
			s = s + widgetInfo.title + "|";
			s = s + widgetInfo.command + "|";
			s = s + widgetInfo.description + "|";
			s = s + widgetInfo.subtitle + "|";
			s = s + widgetInfo.iconPath + "|";
			s = s + widgetInfo.enabled + "|";
		}
		if (size > 0) {
			RmsStore.getInstance().writeRecord("mainSettings", "widgetPropList", s.getBytes(), 'S');
		} else {
			RmsStore.getInstance().deleteRecord("mainSettings", "widgetPropList");
		}
	}

	private WidgetInfo findWidgetInfo(final String id) {
		WidgetInfo widgetInfo = null;
		for (int size = this.widgetInfos.size(), i = 0; i < size; ++i) {
			final WidgetInfo widgetInfo2;
			if ((widgetInfo2 = (WidgetInfo) this.widgetInfos.elementAt(i)).id.equals(id)) {
				widgetInfo = widgetInfo2;
				break;
			}
		}
		return widgetInfo;
	}

	private void removeWidgetInfo(final int index) {
		this.widgetInfos.removeElementAt(index);
		this.saveWidgetInfos();
	}

	public final void removeWidget(final int index, final String s) {
		final KeyValueList keyValueList = (KeyValueList) this.widgetLists.elementAt(index);
		this.removeWidgetInfo(index);
		final int size = keyValueList.size();
		final String[] array = new String[size];
		for (int i = 0; i < size; ++i) {
			array[i] = keyValueList.getKey(i);
		}
		RmsStore.getInstance().deleteRecords("FileSystem", array);
		this.widgetLists.removeElementAt(index);
		this.saveWidgetLists();
		this.showProgress();
		this.showNotice("", s + " terhapus", 0);
		final WidgetList list;
		if ((list = (WidgetList) this.canvasManager.getScreen("WidgetListCanvas")) != null) {
			list.removeItem(index);
		}
	}

	public final void addWidgetInfo(final WidgetInfo info, final String s) {
		boolean b = false;
		for (int size = this.widgetInfos.size(), i = 0; i < size; ++i) {
			final WidgetInfo widgetInfo;
			if ((widgetInfo = (WidgetInfo) this.widgetInfos.elementAt(i)).id.equals(s)) {
				this.widgetInfos.setElementAt(info, i);
				b = true;
				break;
			}
		}
		if (!b) {
			this.widgetInfos.addElement(info);
		}
		this.saveWidgetInfos();
	}

	public static void loadWidget(final String str) {
		final String path = "widgets/" + str + "/widget.xml";
		final byte[] readRecord = RmsStore.getInstance().readRecord("FileSystem", path, true);
		try {
			WidgetLoader.getInstance().parseWidget(readRecord, str);
		} catch (NestedException ex) {
			ex.printStackTrace();
		} catch (IOException ex2) {
			ex2.printStackTrace();
		}
		WidgetLoader.getInstance();
		WidgetLoader.reset();
	}

	public final void sendNextWidget() {
		if (this.pendingWidgets.size() > 0) {
			final String s = (String) this.pendingWidgets.elementAt(0);
			this.pendingWidgets.removeElementAt(0);
			this.session.requestWidget(s);
		}
		this.widgetListDefaultsSent = true;
	}

	public final void openWidget(final String id) {
		this.downloadWidget(id);
		this.showWidgetCanvas(id);
	}

	public final void selectWidget(final String id) {
		final WidgetList list = (WidgetList) this.canvasManager.getScreen("WidgetListCanvas");
		final int index = this.widgetInfos.indexOf(this.findWidgetInfo(id));
		if (list != null && index != -1) {
			list.selectedIndex = index;
		}
	}

	public final void downloadWidget(final String s) {
		this.showProgressMessage("silahkan tunggu");
		final KeyValueList widgetList;
		for (int size = (widgetList = this.findWidgetList(s)).size(), i = 0; i < size; ++i) {
			final String key = widgetList.getKey(i);
			final byte[] readRecord = RmsStore.getInstance().readRecord("FileSystem", key, true);
			if (widgetList.getValue(i).equals("I")) {
				try {
					if (readRecord != null) {
						ImageStore.getInstance().putImage(key, Image.createImage(new ByteArrayInputStream(readRecord)));
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} else if (readRecord != null) {
				this.parseWidgetFile(readRecord);
			}
		}
		this.showProgress();
	}

	private void parseWidgetFile(final byte[] data) {
		final XmlParser xmlParser = new XmlParser();
		try {
			final ScreenParser screenParser = new ScreenParser();
			xmlParser.parse(new ByteArrayInputStream(data), null);
			screenParser.parse(xmlParser);
			final PageCanvas pageCanvas;
			if ((pageCanvas = (PageCanvas) this.canvasManager.getScreen("WidgetCanvas")) != null && pageCanvas.firstPaintDone && CommandRouter.getInstance().pendingFile != null) {
				MarkupUtil.runActions(CommandRouter.getInstance().pendingFile);
				CommandRouter.getInstance().pendingFile = null;
			}
		} catch (NestedException ex) {
			ex.printStackTrace();
		} catch (IOException ex2) {
			ex2.printStackTrace();
		}
	}

	public final void addWidgetEntry(final String key, final String value) {
		this.widgetBuffer.addPair(key, value);
	}

	public final void startWidgetBuffer(final String s) {
		this.widgetBuffering = true;
		this.widgetBuffer = new KeyValueList(s);
	}

	public final void finishWidgetBuffer(final String s) {
		this.widgetBuffering = false;
		boolean b = false;
		for (int size = this.widgetLists.size(), i = 0; i < size; ++i) {
			final KeyValueList list;
			if ((list = (KeyValueList) this.widgetLists.elementAt(i)).name.equals(s)) {
				this.widgetLists.setElementAt(this.widgetBuffer, i);
				b = true;
				break;
			}
		}
		if (!b) {
			this.widgetLists.addElement(this.widgetBuffer);
		}
		this.saveWidgetLists();
	}

	private void loadWidgetList(final RecordStore recordStore) {
		this.widgetLists = new Vector();
		final String readStringFrom = RmsStore.getInstance().readStringFrom("mainSettings", "widgetList", "0|", recordStore);
		final DelimitedReader delimitedReader;
		(delimitedReader = new DelimitedReader()).setData(readStringFrom.getBytes());
		for (int n = 0, int1 = Integer.parseInt(delimitedReader.readToken()); n < int1; ++n) {
			final String token = delimitedReader.readToken();
			final KeyValueList keyValueList = new KeyValueList(token);
			for (int n2 = 0, int2 = Integer.parseInt(delimitedReader.readToken()); n2 < int2; ++n2) {
				keyValueList.addPair(delimitedReader.readToken(), delimitedReader.readToken());
			}
			this.widgetLists.addElement(keyValueList);
		}
	}

	private void loadIgnoreList(final RecordStore recordStore) {
		this.ignoreList = new Vector();
		final String readStringFrom = RmsStore.getInstance().readStringFrom("mainSettings", "ignoreList", "0|", recordStore);
		final DelimitedReader delimitedReader;
		(delimitedReader = new DelimitedReader()).setData(readStringFrom.getBytes());
		for (int n = 0, int1 = Integer.parseInt(delimitedReader.readToken()); n < int1; ++n) {
			this.ignoreList.addElement(delimitedReader.readToken());
		}
	}

	public final void addToIgnore(final RosterContact contact) {
		if (this.ignoreList.indexOf(contact.name) == -1) {
			this.ignoreList.addElement(contact.name);
			contact.hidden = true;
		}
		this.saveIgnoreList();
	}

	private void setIgnoreList(final Vector vector) {
		this.ignoreList = vector;
		this.saveIgnoreList();
	}

	private void saveIgnoreList() {
		final int size = this.ignoreList.size();
		final StringBuffer sb;
		(sb = new StringBuffer()).append(size);
		sb.append('|');
		for (int i = 0; i < size; ++i) {
			sb.append((String) this.ignoreList.elementAt(i));
			sb.append('|');
		}
		RmsStore.getInstance().writeRecord("mainSettings", "ignoreList", sb.toString().getBytes(), 'S');
	}

	private KeyValueList findWidgetList(final String name) {
		KeyValueList keyValueList = null;
		for (int size = this.widgetLists.size(), i = 0; i < size; ++i) {
			final KeyValueList keyValueList2;
			if ((keyValueList2 = (KeyValueList) this.widgetLists.elementAt(i)).name.equals(name)) {
				keyValueList = keyValueList2;
			}
		}
		return keyValueList;
	}

	private void saveWidgetLists() {
		final int size = this.widgetLists.size();
		final StringBuffer sb;
		(sb = new StringBuffer()).append(size);
		sb.append('|');
		for (int i = 0; i < size; ++i) {
			final KeyValueList keyValueList = (KeyValueList) this.widgetLists.elementAt(i);
			sb.append(keyValueList.name);
			sb.append('|');
			sb.append(keyValueList.size());
			sb.append('|');
			for (int j = 0; j < keyValueList.size(); ++j) {
				sb.append(keyValueList.getKey(j));
				sb.append('|');
				sb.append(keyValueList.getValue(j));
				sb.append('|');
			}
		}
		if (size > 0) {
			RmsStore.getInstance().writeRecord("mainSettings", "widgetList", sb.toString().getBytes(), 'S');
		} else {
			RmsStore.getInstance().deleteRecord("mainSettings", "widgetList");
		}
	}

	private void loadBookmarks(final RecordStore recordStore) {
		this.bookmarkRooms = new Vector();
		final String readStringFrom = RmsStore.getInstance().readStringFrom("mainSettings", "bookmarkRoomList", "0|", recordStore);
		final DelimitedReader delimitedReader;
		(delimitedReader = new DelimitedReader()).setData(readStringFrom.getBytes());
		for (int n = 0, int1 = Integer.parseInt(delimitedReader.readToken()); n < int1; ++n) {
			final String token = delimitedReader.readToken();
			final int int2 = Integer.parseInt(delimitedReader.readToken());
			final String token2 = delimitedReader.readToken();
			final ContactGroup group = MessageManager.getInstance().getOrCreateGroup(token, int2, token2, true);
			this.bookmarkRooms.addElement(group);
		}
		final EmptyMenuItem emptyMenuItem;
		(emptyMenuItem = new EmptyMenuItem()).setText("Room yang tersimpan");
		this.bookmarkRooms.insertElementAt(emptyMenuItem, 0);
	}

	private void saveBookmarks() {
		final int size = this.bookmarkRooms.size();
		final StringBuffer sb;
		// the first entry is the header item, not a room
		(sb = new StringBuffer()).append(size - 1);
		sb.append('|');
		for (int i = 0; i < size; ++i) {
			final Object element;
			if ((element = this.bookmarkRooms.elementAt(i)) instanceof ContactGroup) {
				final ContactGroup contactGroup = (ContactGroup) element;
				sb.append(contactGroup.name);
				sb.append('|');
				sb.append(contactGroup.id);
				sb.append('|');
				sb.append(contactGroup.key);
				sb.append('|');
			}
		}
		RmsStore.getInstance().writeRecord("mainSettings", "bookmarkRoomList", sb.toString().getBytes(), 'S');
	}

	public final void refreshBookmarks() {
		for (int size = this.bookmarkRooms.size(), i = 0; i < size; ++i) {
			final Object element;
			if ((element = this.bookmarkRooms.elementAt(i)) instanceof ContactGroup) {
				final ContactGroup contactGroup = (ContactGroup) element;
				this.session.send("CHAT|REFRESH|" + contactGroup.name + "|");
			}
		}
	}

	public final void addBookmark(final String s) {
		final ContactGroup group;
		if ((group = MessageManager.getInstance().getGroup(s)) != null && !this.bookmarkRooms.contains(group)) {
			this.bookmarkRooms.addElement(group);
			this.saveBookmarks();
		}
	}

	public final void removeBookmark(final String s) {
		final ContactGroup group;
		if ((group = MessageManager.getInstance().getGroup(s)) != null && this.bookmarkRooms.contains(group)) {
			this.bookmarkRooms.removeElement(group);
			this.saveBookmarks();
		}
	}

	private void loadChatHistory(final RecordStore recordStore) {
		this.chatHistoryMap = new Hashtable();
		final String readStringFrom = RmsStore.getInstance().readStringFrom("mainSettings", "chatHistoryList", "0|", recordStore);
		final DelimitedReader delimitedReader;
		(delimitedReader = new DelimitedReader()).setData(readStringFrom.getBytes());
		for (int n = 0, int1 = Integer.parseInt(delimitedReader.readToken()); n < int1; ++n) {
			final String key = delimitedReader.readToken();
			final Vector messages = new Vector();
			for (int n2 = 0, int2 = Integer.parseInt(delimitedReader.readToken()); n2 < int2; ++n2) {
				final String peer = delimitedReader.readToken().replace('\u0001', '|');
				final String sender = delimitedReader.readToken().replace('\u0001', '|');
				final int lineCount = Integer.parseInt(delimitedReader.readToken());
				final String[] lines = new String[lineCount];
				for (int k = 0; k < lineCount; ++k) {
					lines[k] = delimitedReader.readToken().replace('\u0001', '|');
				}
				final String time = delimitedReader.readToken();
				final String color = delimitedReader.readToken();
				messages.addElement(new ChatMessage(peer, sender, lines, time, color));
			}
			this.chatHistoryMap.put(key, messages);
		}
	}

	private void saveChatHistory() {
		final StringBuffer sb;
		(sb = new StringBuffer()).append(this.chatHistoryMap.size());
		sb.append('|');
		final Enumeration keys = this.chatHistoryMap.keys();
		while (keys.hasMoreElements()) {
			final String key = (String) keys.nextElement();
			final Vector vector = (Vector) this.chatHistoryMap.get(key);
			sb.append(key);
			sb.append("|");
			final int size = vector.size();
			sb.append(size);
			sb.append("|");
			for (int i = 0; i < size; ++i) {
				final ChatMessage chatMessage;
				//a '|' in a text is kept as character 1, since '|' ends each field
				sb.append((chatMessage = (ChatMessage) vector.elementAt(i)).peer.replace('|', '\u0001'));
				sb.append('|');
				sb.append(chatMessage.senderName.replace('|', '\u0001'));
				sb.append('|');
				final int n = chatMessage.lines.length;
				sb.append(n);
				sb.append('|');
				for (int j = 0; j < n; ++j) {
					sb.append(chatMessage.lines[j].replace('|', '\u0001'));
					sb.append('|');
				}
				sb.append(chatMessage.time);
				sb.append('|');
				sb.append(chatMessage.colorHex);
				sb.append('|');
			}
		}
		RmsStore.getInstance().writeRecord("mainSettings", "chatHistoryList", sb.toString().getBytes(), 'S');
	}

	public final void addChatMessage(final String key, final ChatMessage chatMessage) {
		if (RosterStore.getInstance().getItem(key) != null) {
			Vector vector = null;
			if (this.chatHistoryMap.containsKey(key)) {
				vector = (Vector) this.chatHistoryMap.get(key);
			}
			if (vector == null) {
				vector = new Vector();
			}
			if (vector.size() >= this.maxHistory) {
				vector.removeElementAt(0);
			}
			vector.addElement(chatMessage);
			this.chatHistoryMap.put(key, vector);
		}
	}

	public final void clearChatHistoryFor(final String key) {
		if (this.chatHistoryMap.containsKey(key)) {
			final Vector vector;
			if ((vector = (Vector) this.chatHistoryMap.get(key)) != null) {
				vector.removeAllElements();
			}
			this.chatHistoryMap.remove(key);
			this.saveChatHistory();
		}
	}

	private void clearChatHistory() {
		this.chatHistoryMap.clear();
		this.saveChatHistory();
	}

	public final void syncChatHistory(final String s) {
		Vector vector;
		ChatHistory chatThread;
		if (this.chatHistoryMap.containsKey(s) && (vector = (Vector) this.chatHistoryMap.get(s)) != null && (chatThread = MessageManager.getInstance().getThread(s)) != null) {
			final int size = vector.size();
			if (chatThread.messages.size() < size) {
				chatThread.messages.removeAllElements();
				chatThread.messages = new Vector();
				for (int i = 0; i < size; ++i) {
					chatThread.messages.addElement(vector.elementAt(i));
				}
			}
		}
	}

	private void loadHistorySettings(final RecordStore recordStore) {
		final String readStringFrom = RmsStore.getInstance().readStringFrom("mainSettings", "historySettingList", "0|", recordStore);
		final DelimitedReader delimitedReader;
		(delimitedReader = new DelimitedReader()).setData(readStringFrom.getBytes());
		for (int n = 0, int1 = Integer.parseInt(delimitedReader.readToken()); n < int1; ++n) {
			final String token = delimitedReader.readToken();
			final String token2 = delimitedReader.readToken();
			if (token.equals("chatHistory")) {
				this.chatHistoryEnabled = token2.equals("true");
			} else if (token.equals("maxHistory")) {
				this.maxHistory = Integer.parseInt(token2);
			} else if (token.equals("photoHistory")) {
				this.photoHistoryEnabled = token2.equals("true");
			}
		}
	}

	public final void saveHistorySettings() {
		final StringBuffer sb;
		(sb = new StringBuffer()).append(3);
		sb.append('|');
		sb.append("chatHistory");
		sb.append('|');
		sb.append(this.chatHistoryEnabled);
		sb.append('|');
		sb.append("maxHistory");
		sb.append('|');
		sb.append(this.maxHistory);
		sb.append('|');
		sb.append("photoHistory");
		sb.append('|');
		sb.append(this.photoHistoryEnabled);
		sb.append('|');
		RmsStore.getInstance().writeRecord("mainSettings", "historySettingList", sb.toString().getBytes(), 'S');
	}

	public final void saveSmileyGroups() {
		final int size = SpriteTags.getInstance().byName.size();
		final StringBuffer sb;
		(sb = new StringBuffer()).append(String.valueOf(size));
		sb.append("|");
		final Enumeration keys = SpriteTags.getInstance().byName.keys();
		while (keys.hasMoreElements()) {
			final String nextElement = (String) keys.nextElement();
			final ScreenHistory screenHistory = SpriteTags.getInstance().getBucket(nextElement);
			sb.append(nextElement);
			sb.append("|");
			sb.append(screenHistory.currentIndex);
			sb.append("|");
		}
		final String s = sb.toString();
		RmsStore.getInstance().writeRecord("ybprops", "smileygroupindexes", s.getBytes(), 'S');
		this.iconList = null;
		this.getIconList();
	}

	public final List getIconList() {
		if (this.iconList == null) {
			(this.iconList = new List("Ikon", List.IMPLICIT)).addCommand(new Command("Kembali", "Kembali", Command.BACK, 1));
			this.fillIconList();
		}
		return this.iconList;
	}

	public final void fillIconList() {
		final Enumeration keys = SpriteTags.getInstance().byName.keys();
		while (keys.hasMoreElements()) {
			final String nextElement = (String) keys.nextElement();
			final ScreenHistory screenHistory;
			if ((screenHistory = (ScreenHistory) SpriteTags.getInstance().byName.get(nextElement)) == null || screenHistory.screens.size() < 1) {
				continue;
			}
			final CsvIntPicker smileyEntry = (CsvIntPicker) screenHistory.screens.elementAt(screenHistory.currentIndex);
			final Image image = ImageCache.getInstance().loadImage(smileyEntry.label);
			final int frameIndex = smileyEntry.pickValue();
			final int width = image.getWidth();
			// frames are stacked vertically as squares
			final Image icon = Image.createImage(image, 0, width * frameIndex, width, width, 0);
			this.iconList.append(smileyEntry.key, icon);
		}
	}

	public final void refreshAllAvatars() {
		new Thread() {
			public final void run() {
				final Enumeration keys = RosterStore.getInstance().items.keys();
				while (keys.hasMoreElements()) {
					final String s = (String) keys.nextElement();
					final RosterContact contact = (RosterContact) RosterStore.getInstance().items.get(s);
					AppController.this.loadAvatarFor(contact);
				}
			}
		}.start();
	}

	public final void loadAvatarFor(final RosterContact contact) {
		final byte[] array;
		if ((array = (byte[]) this.avatarRegistry.get(contact.name)) != null) {
			this.canvasManager.showInfo("berani_beda " + contact.getDisplayName());
			final String status = new String(array);
			contact.status = status;
			final byte[] record;
			if ((record = RmsStore.getInstance().readRecord("FileSystem", "avatar/" + status, true)) != null) {
				try {
					contact.onlineIcon = Image.createImage(new ByteArrayInputStream(record));
					contact.offlineIcon = contact.onlineIcon;
					final int n = Theme.monospaceFont.getHeight() * 2 - 4;
					if (contact.onlineIcon.getWidth() != n) {
						contact.offlineIcon = ImageUtil.createResizedImage(contact.onlineIcon, n, n);
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			this.canvasManager.updateAll();
		}
	}

	public final void refreshAvatars() {
		final Vector paths;
		final int size = (paths = DebugLog.getInstance().entries).size();
		for (int i = 0; i < size; ++i) {
			final String s = (String) paths.elementAt(i);
			final byte[] readRecord = RmsStore.getInstance().readRecord("FileSystem", s, true);
			try {
				final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(readRecord);
				ThemeParser.getInstance().parse(byteArrayInputStream);
			} catch (NestedException ex) {
				ex.printStackTrace();
			} catch (IOException ex2) {
				ex2.printStackTrace();
			}
			if (ThemeParser.getInstance().success) {
				final int size2 = SpriteTags.getInstance().entries.size();
				final StringBuffer sb;
				(sb = new StringBuffer()).append(String.valueOf(size2));
				sb.append("|");
				for (int j = 0; j < size2; ++j) {
					final CsvIntPicker smileyEntry;
					sb.append((smileyEntry = (CsvIntPicker) SpriteTags.getInstance().entries.elementAt(j)).key);
					sb.append("|");
					sb.append(smileyEntry.prefix);
					sb.append("|");
					sb.append(smileyEntry.label);
					sb.append("|");
					sb.append(smileyEntry.valueCsv);
					sb.append("|");
					sb.append(smileyEntry.hint);
					sb.append("|");
				}
				final String s2 = sb.toString();
				RmsStore.getInstance().writeRecord("ybprops", "smileylist", s2.getBytes(), 'S');
				final String defaultThemeId;
				if ((defaultThemeId = ThemeParser.getInstance().defaultThemeId) != null) {
					saveHashtables(defaultThemeId, ThemeParser.getInstance().themeColors, ThemeParser.getInstance().themeUrls);
					ThemeParser.getInstance().defaultThemeId = null;
					this.addTheme(ThemeParser.getInstance().themeDesc);
				}
			}
		}
	}

	public final void setOnline() {
		this.presence = AppController.presenceOnline;
		this.setEnrollStatus(4);
		if (this.canvasManager.hasScreen("EnrollmentCanvas")) {
			((WizardForm) this.canvasManager.getScreen("EnrollmentCanvas")).setup();
		}
	}

	static {
		presenceDefault = 0;
		presenceOnline = 1;
	}

}
