// Stand-in for the platform's kd.bos.form.events.HyperLinkClickListener: told of a click on a hyperlink cell.
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent event);
}
