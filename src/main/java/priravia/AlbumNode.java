package priravia;

import java.io.File;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A simple tree node.
 * 
 */

public final class AlbumNode extends DefaultMutableTreeNode {
    private String title = "_NONE_";

    /**
     * Values are String, Integer, Double or Boolean, chosen by setProperty's type. The typed
     * getters return a default for a missing key or another type.
     */
    private Hashtable properties = new Hashtable();

    private int level; // Level 0 is the top level

    /**
     * Set by the exporter; after writeItems a photo node holds its copied file here.
     */
    private File folder = null; // Folder this node is exported to

    private String dirName = null; // Automatically set if node has a 'dirname' entry in comments

    private Calendar date = null;

    /**
     * -1 means no rating yet; the exporter and findBestKeyPhoto rely on it.
     */
    private int rating = -1;

    private String keyPhotoPath = null;

    private boolean selected;

    private boolean changed = false;

    /**
     * Returns a copy of this node.
     * 
     * @return a copy of this node
     */
    public final AlbumNode copy() {
        // Copies level, title, changed and a shallow clone of the property table only. Children,
        // parent, folder, date, rating, key photo, dirName and selection start fresh.
        AlbumNode node = new AlbumNode(level);
        node.title = this.title;
        node.properties = (Hashtable) this.properties.clone();
        node.changed = this.changed;
        return node;
    }

    /**
     * Constructor
     * 
     * @param level
     */
    public AlbumNode(int level) {
        // Level is set after delegating because the private constructor ignores its arguments.
        this(null, true, false);
        this.level = level;
    }

    /**
     * Returns true if the node is at top level
     */
    public final boolean isTopLevel() {
        if (level == 0) {
            return true;
        }
        return false;
    }

    /**
     * Mark changed
     */
    public final void markChanged(boolean b) {
        changed = b;
    }

    /**
     * Is changed?
     */
    public final boolean isChanged() {
        return changed;
    }

    /**
     * Creates a tree node without user object that allows children.
     */
    private AlbumNode(Object userObject, boolean allowsChildren, boolean dummy) {
        // Always no user object and always allows children, whatever is passed.
        super(null, true);
        selected = false;
    }

    /**
     * Sets node selected. Optionally set children selected also.
     */
    public final void setSelected(boolean b, boolean children) {
        selected = b;
        if (children) {
            // children stays null until a first child is added.
            if (super.children != null) {
                Enumeration e = super.children.elements();
                while (e.hasMoreElements()) {
                    AlbumNode node = (AlbumNode) e.nextElement();
                    node.setSelected(b, children);
                }
            }
        }
    }

    /**
     * Returns node selected
     */
    public final boolean isSelected() {
        return selected;
    }

    /**
     * Returns album level
     */
    public final int getAlbumLevel() {
        return level;
    }

    /**
     * Sets item title
     */
    public final void setTitle(String t) {
        title = t;
    }

    /**
     * Returns item title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Returns title
     */
    @Override
    public final String toString() {
        return title;
    }

    /**
     * Returns child node
     */
    public final AlbumNode childAt(int index) {
        return (AlbumNode) super.getChildAt(index);
    }

    /**
     * Returns parent node
     */
    public final AlbumNode parentNode() {
        return (AlbumNode) super.getParent();
    }

    /**
     * Returns string attribute
     */
    public final String getString(String key) {
        if (properties.get(key) instanceof String) {
            return (String) properties.get(key);
        }
        // Missing or non-string values both give null.
        return null;
    }

    /**
     * Returns int attribute
     */
    public final int getInt(String key) {
        if (properties.get(key) instanceof Integer) {
            return ((Integer) properties.get(key)).intValue();
        }
        // A stored -1 cannot be told apart from a missing value.
        return -1;
    }

    /**
     * Returns double attribute
     */
    public final double getDouble(String key) {
        if (properties.get(key) instanceof Double) {
            return ((Double) properties.get(key)).doubleValue();
        }
        return -1;
    }

    /**
     * Returns boolean attribute
     */
    public final boolean getBoolean(String key) {
        if (properties.get(key) instanceof Boolean) {
            return ((Boolean) properties.get(key)).booleanValue();
        }
        return false;
    }

    /**
     * Sets an item property
     */
    public final void setProperty(String key, String type, String value) {
        if (value == null) {
            // A null value is stored as the string "EMPTY" whatever the type: getString then
            // returns it and the other getters return their defaults.
            properties.put(key, "EMPTY");
        } else {
            if (type.equals("string")) {
                properties.put(key, value);
            } else if (type.equals("integer")) {
                // A value that cannot be parsed throws NumberFormatException. An unknown type
                // stores nothing.
                properties.put(key, Integer.parseInt(value));
            } else if (type.equals("real")) {
                properties.put(key, Double.parseDouble(value));
            } else if (type.equals("true")) {
                properties.put(key, Boolean.TRUE);
            } else if (type.equals("false")) {
                properties.put(key, Boolean.FALSE);
            }
        }
    }

    /**
     * Returns folder
     */
    public final File getFolder() {
        return folder;
    }

    /**
     * Sets folder
     */
    public final void setFolder(File f) {
        folder = f;
    }

    /**
     * Returns item year
     */
    public final int getYear() {
        // The date is built once and cached; later changes to DateAsTimerInterval are not picked
        // up.
        if (date == null) {
            initDate();
        }
        return date.get(Calendar.YEAR);
    }

    /**
     * Returns item month
     */
    public final int getMonth() {
        if (date == null) {
            initDate();
        }
        // Calendar months start at 0, so this returns 1 to 12.
        return date.get(Calendar.MONTH) + 1;
    }

    /**
     * Returns item day
     */
    public final int getDay() {
        if (date == null) {
            initDate();
        }
        return date.get(Calendar.DATE);
    }

    /**
     * Returns item hour (24h format)
     */
    public final int getHour() {
        if (date == null) {
            initDate();
        }
        return date.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Returns item minute
     */
    public final int getMinute() {
        if (date == null) {
            initDate();
        }
        return date.get(Calendar.MINUTE);
    }

    /**
     * Returns item second
     */
    public final int getSecond() {
        if (date == null) {
            initDate();
        }
        return date.get(Calendar.SECOND);
    }

    /**
     * Returns item date in milliseconds
     */
    public final long getTimeMillis() {
        if (date == null) {
            initDate();
        }
        return date.getTimeInMillis();
    }

    /**
     * Init date from seconds since 2001-01-01
     */
    private void initDate() {
        // Seconds counted from the reference moment set below, in the default time zone. 86400
        // gives one day later. The cast drops fractions.
        date = Calendar.getInstance();
        date.set(2001, 0, 1, 0, 0, 0);
        date.set(Calendar.MILLISECOND, 0);
        date.add(Calendar.SECOND, (int) getDouble("DateAsTimerInterval"));
    }

    /**
     * Returns keyphoto file
     */
    public final String getKeyPhotoPath() {
        return keyPhotoPath;
    }

    /**
     * Sets keyphoto file
     */
    public final void setKeyPhotoPath(String s) {
        keyPhotoPath = s;
    }

    /**
     * Returns album rating.
     */
    public final int getRating() {
        return rating;
    }

    /**
     * Sets album rating.
     */
    public final void setRating(int i) {
        rating = i;
    }

    /**
     * Sets directory name
     */
    public final void setDirName(String name) {
        dirName = name;
    }

    /**
     * Returns true if a directory name is set
     */
    public final boolean hasDirName() {
        if (dirName != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns directory name
     */
    public final String getDirName() {
        return dirName;
    }

    /**
     * Clones
     */
    @Override
    public final Object clone() {
        // Same as copy, so children and export state are not cloned.
        return copy();
    }

    @Override
    public final TreeNode getChildAt(int index) {
        // Routes the tree accessors through the typed ones.
        return childAt(index);
    }

    @Override
    public final TreeNode getParent() {
        return parentNode();
    }
}
