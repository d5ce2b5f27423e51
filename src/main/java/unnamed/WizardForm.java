package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Multi-step enrollment form; the visible step is chosen by displayManager.enrollStatus, which is
 * re-read on every paint, so changing enrollStatus switches the step shown.
 */
public final class WizardForm extends FormScreen {
	public WizardForm(int x, int y, int w, int h) {
		super(x, y, w, h);
		initForm();
	}

	public final void onBlur() {
		super.onBlur();
	}
	
	/**
	 * When submitPending is set, the current step's input is acted on instead of showing the form,
	 * and the flag is cleared so the next show behaves normally.
	 */
	public final void onShow() {
		if (submitPending) {
			String stepName = currentStep().description;

			//-- Login registrasi 
			if (stepName.equals("Step1")) 
			{
				String num = ((Item) items.elementAt(0)).getText();
				// Rejects numbers with a leading zero or any of + w p # * -; an empty string
				// passes this check and is caught by the next branch.
				if(num.indexOf("+")!= -1 || 
				   num.startsWith("0") || 
				   num.indexOf("w")!= -1 || 
				   num.indexOf("p")!= -1 ||
				   num.indexOf("#")!= -1 || 
				   num.indexOf("*")!= -1 || 
				   num.indexOf("-")!= -1 	
				   )
					displayManager.showNotice("", "Penulisan salah..Ulangi dengan benar", 0);
				else if(num.equals(""))
					displayManager.showNotice("" , "Kolom harus di isi.", 0);
				else
					displayManager.setMobileNumber(num);
			}
			else if ( stepName.equals("Step2")) 
			{
				ComboBox combo = (ComboBox) items.elementAt(0);
				String mode = combo.getText();
				if(mode.equals("pin"))
				{
				
					// The session is connected before requesting a PIN; enrollStatus 2 selects the
					// step shown after the request.
					if (!displayManager.session.connected)
						displayManager.connect();
					displayManager.showNotice("", "Jika tidak menerima PIN lewat sms,mungkin operator selular Anda tidak mendukung.", 0);						   		
						displayManager.enrollStatus = 2;
						displayManager.addRegisterNumber(displayManager.session.recoveryCode);
				}
				else
				{
					SmsVerifier.getInstance().sendVerificationSms(displayManager.session.recoveryCode);
				}
				
			} else if ( stepName.equals("Step3")) 
			{
				String pin = ((Item) items.elementAt(0)).getText();
			
				displayManager.submitPin(pin);
			} 
			else if ( stepName.equals("Step4")) 
			{
				String password = ((Item) items.elementAt(0)).getText();
				String passwordAgain = ((Item) items.elementAt(1)).getText();
				String email = ((Item) items.elementAt(2)).getText();
		
				// Only the first two fields must match; the third is passed separately to
				// submitLogin.
				if (password.equals(passwordAgain)) 
				{
					displayManager.submitLogin(password,email);

				} else {
					displayManager.showNotice("ERRORENROLL", "Password harus sama", 3);
				}
			}
			
			submitPending = false;
			return;
		}
		
		super.onShow();
	}
	
	public final void onHide() {
	}

	public final void onSelect() {
			
		// A stored non-empty phone number moves enrollment to step index 4 before the form is
		// reopened.
		if((AppController.getInstance().session.recoveryCode!=null) && (AppController.getInstance().session.recoveryCode.length()>0) )
			AppController.getInstance().enrollStatus = 4;
		
		app.removeScreen(title, true);
		app.focusLast();
			}
	
	
	
	public Image frameImage, frameBottomImage;
	
	public final void onFire() {
		
	}
	
	public final void onUp() {
	}

	public final void onDown() {
		// Moves the selection one item up and scrolls back when it leaves the visible area; at
		// index 0 nothing moves, but submitPending is still cleared.
		if (selected == 0) {
		} else {
			selected -= 1;
			if (focusedy + top > (focusedy + scrolltop) - (20)) {
				// firstVisible is clamped to 0 before use, since the line below can leave it at
				// -1.
				if (firstVisible < 0) {
					firstVisible = 0;
				}
				Item item = (Item) items.elementAt(firstVisible);
				scrolltop += item.getWidth();
				firstVisible -= 1;
			}
		}
		submitPending = false;
	}

	/**
	 * Moving past the last item sets submitPending, which hands selection to the action button.
	 */
	public final void onClear() { // when arrow down is used on last object, go
									// to the button
		itemCount = items.size();
		if (selected < itemCount - 1) {
			if (focusedbottom + focusedy > (height - 25) + top) {
				if (firstVisible < itemCount - 1) {
					firstVisible += 1;
				}
				Item item = (Item) items.elementAt(firstVisible);
				scrolltop -= item.getWidth();
			}
			selected += 1;
			submitPending = false;
		} else {
			submitPending = true;
			((Item) items.elementAt(firstVisible)).selected=false;
		}
	}

	public final void onLeft() {
		super.onLeft();

		
		// Clearing background makes setup() load it again; paintIfDirty dereferences it without a
		// null check.
		background = null;
	
		app.focusLast();
	}

	public final void onRight() {
		// do nothing
	}

	public final void initForm() {
		items = new Vector();
		
		// items and steps start empty here; setup() does not add steps, so addStep must be called
		// before the first paint or currentStep() fails.
		stepIndex = displayManager.enrollStatus;
		// Example: top 10 and height 300 give itemMargin 10 + 66 = 76.
		itemMargin = top + ((height * 22) / 100);
		steps = new Vector();
		setup();
	}
	
	public boolean submitPending = false;
	
	public Vector steps;
	public int stepIndex;
	public Vector lines;
	public int lineBottom;
	
	public int listHeight;
	
	
	public final void setup() {
		try {
			
			frameImage=ImageCache.getInstance().loadImage("frameImage");
			frameBottomImage=ImageCache.getInstance().loadImage("framebottom");
			
			background = Image.createImage("/image/theme/verTheme/toggleMenu.png"); 
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ButtonItem actionButton;

	public final void paintIfDirty(Graphics g) {
		paintBase(g);
		if (isActive()) {
			// Icon position
			contentTop = top + ((height * 6) / 100);
			targetX = left;
			
			int topMargin = 5;
			if (frameBottomImage != null) {
				topMargin = frameBottomImage.getHeight();
			}
			// The clip leaves out the bottom frame strip, whose height defaults to 5 when no
			// bottom image is loaded.
			g.setClip(left, top, width, height - topMargin);

			if (frameImage != null) {
				g.drawImage(frameImage, left, top, Graphics.TOP | Graphics.LEFT);
			}		
			g.drawImage(background, left + width
				- background.getWidth() - 15, contentTop, Graphics.TOP
				| Graphics.LEFT);
			
			g.setFont(Theme.smallBoldFont);
			g.setColor(theme.getInt("FORM_TITLE_TEXT"));
			g.drawString(subtitle, targetX + 10, contentTop, Graphics.TOP
					| Graphics.LEFT);
			
			
				
			// Displays welcome information
			g.setFont(Theme.monospaceFont);

			// Must run before the text loop: it replaces lines, items and actionButton with those
			// of the current step.
			updatePulse();
			
					
			int n = lines.size();
			int y = top + height * 20 /100;
			g.setFont(Theme.monospaceFont);
			for (int i = 0; i < n; i++) {
				String text = (String) lines.elementAt(i);
				g.drawString(text, left + 10, y, Graphics.TOP | Graphics.LEFT);
				y += g.getFont().getHeight() + 2;
			}


			// The list fills the space between the last text line and lineBottom, minus one more
			// line height.
			listHeight = lineBottom - y - (g.getFont().getHeight() + 2);
			itemCount = items.size();
			
			// With more than one item, the list is drawn narrower (83% instead of 85% of the
			// width) to make room for the scrollbar.
			int scrollWidth = (itemCount > 1) ? (width - ((width * 17) / 100))
					: (width - ((width * 15) / 100));

			drawItems(left + ((width * 5) / 100) + 2, y, scrollWidth, y + listHeight, g);
					
			g.setColor(0xCCCCCC);
			int borderXStart = left + (width * 5) / 100;
			g.drawRect(borderXStart, y,
					width - ((width * 10) / 100), listHeight);

			g.setClip(left, top, width, height - topMargin);
			drawButton(g);

			// The clip is widened to the whole screen so the bottom frame can be drawn below the
			// clipped area.
			g.setClip(0, 0, app.screenWidth, app.screenHeight);
			if (frameImage != null && frameImage.getHeight() > height) {
				g.drawImage(frameBottomImage, left,
						top + height - topMargin, Graphics.TOP
								| Graphics.LEFT);
			}
		}
	}
	
	private void updatePulse() {
		stepIndex = displayManager.enrollStatus;
		lines = currentStep().wrappedLines;
		// frameImage is assumed non-null here, unlike in paintIfDirty. lineBottom is 10% above the
		// frame's bottom or the form's bottom, whichever is used.
		if (frameImage.getHeight() <= height) {
			lineBottom = (top + frameImage.getHeight())
					- ((frameImage.getHeight() * 10) / 100);
		} else {
			lineBottom = (top + height) - ((height * 10) / 100);
		}
		itemMargin = contentTop + ((height * 2) / 100) + (Theme.monospaceFont.getHeight() * (lines.size() + 2))
				+ ((height * 10) / 100);
		scrolltop = itemMargin;
		actionButton = currentStep().owner;
		items = currentStep().items;
	}

	public final void onMenuKey() {
		int auxWidth = app.screenWidth-10;
		int auxHeight = app.screenHeight-10;
		// Example: a 240x320 screen gives 230x310, then centred at (5, 5).
		if (auxWidth > 230) {
			auxWidth = 230;
		}

		if (auxHeight > 310) {
			auxHeight = 310;
		}

		setSize(auxWidth, auxHeight);
		setPosition((app.screenWidth - width) / 2,
				(app.screenHeight - height) / 2);
	}

	// Restore form to "small window"
	public final void onBack() {
		// Shrinks the form to 40x40 at the canvas anchor point.
		setSize(40, 40);
		scrollOffset = app.layoutX;
		pendingScroll = app.layoutY;
		setPosition(scrollOffset, pendingScroll);
	}

	public final void onMenuClosed() {
	}



	public final void addStep(ItemPanel panel, String description) {
	

		panel.description = description;
		steps.addElement(panel);
	}

	private ItemPanel currentStep() {
		return (ItemPanel) steps.elementAt(stepIndex);
	}

	private void drawButton(Graphics g) {
		if (submitPending) {
			actionButton.selected = true;
		} else {
			actionButton.selected = false;
		}
		// Only this assignment matters; the if/else above sets the same value.
		actionButton.selected = submitPending;
		// The button is drawn 18 pixels above lineBottom and centred horizontally.
		actionButton.paint(left + ((width - actionButton.getButtonWidth()) / 2), lineBottom - 18, width - 4, g, theme);
	}
	
	
	private void drawItems(int x, int y, int w, int bottom, Graphics g) {
		itemy = y;
		g.clipRect(x, y,width,listHeight);

		itemCount = items.size();
		for (int index = 0; index < itemCount; index++) {
			Item item = (Item) (items.elementAt(index));
			boolean isSelected;
			// Items are painted top to bottom; painting stops once itemy reaches the bottom limit.
			if (itemy >= bottom) {
				break;
			}
			if ((selected == index) && (!submitPending)) {
				isSelected = true;
				focusedy = itemy;
				if (!submitPending) {
					item.selected=true;
				}
				// Item heights are taken from getWidth(); focusedy and focusedbottom drive
				// scrolling in onDown and onClear.
				focusedbottom = itemy + item.getWidth();
			} else {
				isSelected = false;
				item.selected=false;
			}
		
			item.selected=isSelected;
			item.paint(x, itemy, w, g, theme);
			itemy += item.getWidth();
		}

		if (itemCount > 1) { // Scrollbar position
			int fill = theme.getInt("SCROLLBAR_FILL");
			int scrollH = listHeight;
			// Example: listHeight 120 with 4 items gives a 30-pixel handle, and selected 2
			// puts it at offset 60.
			int handleHeight = scrollH / itemCount;
			int scrollY = selected * scrollH / itemCount;
			int scrollWidth = 5;
			int scrollX = (left + width) - scrollWidth
					- ((width * 5) / 100);

			// Fill scrollbar
			g.setColor(fill);
			g.fillRect(scrollX, y, scrollWidth, scrollH);

			// Draw scrollbar handle scroll (outside)

	    	
			ImageUtil.drawBorder(scrollX, y + scrollY, scrollWidth, handleHeight, theme.getInt("SCROLLBAR_FILL_GRAD1"), theme
					.getInt("SCROLLBAR_FILL_GRAD2"), 5, g);

			
	    }
		g.setClip(0, 0, app.screenWidth, app.screenHeight);
	}


}
