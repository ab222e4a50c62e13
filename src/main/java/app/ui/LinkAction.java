package app.ui;

import xdev.ID;

/**
 * A click action or a link inside rich text. actionType 0 is none, 1 opens a page, 2 a URL, 3
 * writes a mail, 4 submits the form that source lies in and 5 resets it. A page opens as the
 * applet's page (window 0), in a frame (1) or in a dialog (2); a window is registered under
 * linkTarget, has the layout windowStyle, and a modal dialog disables the window ownerKey names.
 */
public class LinkAction {
  public byte actionType;
  public ID page;
  public String linkUrl = "";
  public String linkTarget = "";
  public byte window;
  public byte windowStyle;
  public boolean modal;
  public String ownerKey = "";
  public String recipient = "";
  public String cc = "";
  public String bcc = "";
  public String subject = "";
  public String body = "";
  public String formUrl = "";
  public String formTarget = "";
  public ComponentModel source;

  public LinkAction(byte actionType) {
    this.actionType = actionType;
  }

  /**
   * A link to a page.
   */
  public LinkAction(int page) {
    this((byte)1);
    this.page = new ID((byte)0, page, (short)-1, -1);
  }

  /**
   * A link to a URL.
   */
  public LinkAction(String url, String target) {
    this((byte)2);
    this.linkUrl = url;
    this.linkTarget = target;
  }

  public boolean isSet() {
    return this.actionType != 0;
  }

  /**
   * The same action for a copied model.
   */
  public LinkAction copyFor(ComponentModel source) {
    LinkAction copy = new LinkAction(this.actionType);
    copy.page = this.page;
    copy.linkUrl = this.linkUrl;
    copy.linkTarget = this.linkTarget;
    copy.window = this.window;
    copy.windowStyle = this.windowStyle;
    copy.modal = this.modal;
    copy.ownerKey = this.ownerKey;
    copy.recipient = this.recipient;
    copy.cc = this.cc;
    copy.bcc = this.bcc;
    copy.subject = this.subject;
    copy.body = this.body;
    copy.formUrl = this.formUrl;
    copy.formTarget = this.formTarget;
    copy.source = source;
    return copy;
  }
}
