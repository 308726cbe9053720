/*
 * Builds a tree of AlbumNode objects from SAX events for a property list. Each dict or array opens
 * a child node (level 3 or 1) of the current node, titled by the preceding key's text or else by
 * the tag name, and becomes current until its end tag. Text is buffered between a start tag and
 * the next end tag. A key's text is held in pendingKey, and the next plain element's text is
 * stored as a property of the current node under that key. Plain values directly inside an array
 * become level-2 child nodes.
 */
package priravia;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that parses a property list XML file into a tree of
 * AlbumNode objects.
 */

public final class PlistParser extends DefaultHandler
{
	private StringBuffer text = null;
	private int depth = 0;
	private String elementName = null;
	/**
	 * Text of the last key element, kept until the following element ends or a container starts.
	 */
	private String pendingKey = null;
	private String valueName = null;
	private String valueText = null;
	private final AlbumNode root = new AlbumNode(0);
	private AlbumNode current = root;
	private Vector seenNames = new Vector();

	public final AlbumNode getRoot()
	{
		return root;
	}


    public final void startElement(String uri, String name, String qName, Attributes attributes)
    {
        // Every start tag resets the buffer, so only text after the most recent start tag is kept.
        text = new StringBuffer();

        if(qName.equals("dict"))
        {
        	AlbumNode node = new AlbumNode(3);
        	if(pendingKey != null)
        		node.setTitle(pendingKey);
        	else
        		node.setTitle(qName);
        	current.add(node);
        	current = node;
        	pendingKey = null;
		depth++;
	}
        else if(qName.equals("array"))
        {
        	AlbumNode node = new AlbumNode(1);
        	if(pendingKey != null)
        		node.setTitle(pendingKey);
        	else
        		node.setTitle(qName);
        	current.add(node);
        	current = node;
        	pendingKey = null;
		depth++;
	}
	elementName = qName;
    }

    public final void endElement(String namespaceURI, String name, String qName)
    {
	String value;
	if(text != null)
		value = text.toString();
	else
		value = null;
	if(pendingKey != null)
	{
		if(valueName != null)
		{
			if(valueText != null)
			{
				// nothing
			}
		}
		else if(elementName.equals("dict") || elementName.equals("array"))
		{
			// nothing
		}
		else
		{
			valueName = elementName;
			valueText = value;
			// For example, <key>Name</key><string>A</string> stores the property Name as string
			// "A" on the current node.
			current.setProperty(pendingKey, valueName, valueText);
			if(seenNames.indexOf(valueName) == -1)
			{
				seenNames.add(valueName);
			}
		}
		pendingKey = null;
		valueName = null;
		valueText = null;
	}
	else
	{
		if(elementName.equals("key"))
			pendingKey = value;
		// the text of an array itself, empty or blank, is no value
		else if(value != null && !qName.equals("array"))
		{
			// Inside an array node, <string>A</string> adds a level-2 child titled "A".
			if(current.getAlbumLevel() == 1)
			{
				AlbumNode node;
				node = new AlbumNode(2);
        			node.setTitle(value);
        			node.setProperty("ARRAY", elementName, value);
        			current.add(node);
			}
		}
	}

	if(qName.equals("dict") || qName.equals("array"))
	{
		// Pops back to the parent, which relies on the XML being properly nested.
		depth--;
		current = current.parentNode();
	}
	text = null;
    }

    public final void characters(char buf[], int offset, int len)
    {
	// Only store if within a valid element
	if(text == null)
		return;
        text.append(buf, offset, len);
    }

}
