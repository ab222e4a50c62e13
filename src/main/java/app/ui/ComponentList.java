/*
 * Keeps a growable array of BaseComponent items, of which only the first count slots are in use.
 * It also answers lookups over their models by ID, by name, by parent ID (one level or the whole
 * subtree) and by parent. Removal shifts later items left, so the list stays packed and in
 * insertion order. clear and run release every item and empty the list.
 */
package app.ui;

import java.util.Vector;

import xdev.ID;

public class ComponentList implements PropertyKeys, Runnable
{
    /**
     * Backing array, which may be longer than count; slots at count and above are null or unused.
     */
    public BaseComponent[] items;
    /**
     * Number of live items. Lookups and indexOf call methods on items[0..count-1] without null
     * checks, so those slots must hold non-null components.
     */
    public int count;

    public ComponentList()
    {
        this(10);
    }

    public ComponentList(int aSize)
    {
        items = new BaseComponent[aSize];
        count = 0;
    }

    public void remove(BaseComponent aComponent)
    {
        final int i = indexOf(aComponent);
        if (i >= 0)
            removeAt(i);
    }

    public void removeAt(int aPos)
    {
        // Counts the items after aPos that must shift left. For example, count 5 and aPos 2 moves
        // items 3 and 4 down to slots 2 and 3, then nulls slot 4 and leaves count at 4. aPos must
        // lie in 0..count-1.
        int i = count - aPos - 1;
        if (i > 0)
        {
            System.arraycopy(items, aPos + 1, items, aPos, i);
        }
        items[--count] = null;
    }

    public int indexOf(BaseComponent aComponent)
    {
        for (int i = 0; i < count; i++)
        {
            // Compares with equals, not identity, and returns the first match.
            if (items[i].equals(aComponent))
                return i;
        }
        return -1;
    }

    public void add(final BaseComponent aComponent)
    {
        int i = count + 1;
        int j = items.length;
        if (i > j)
        {
            BaseComponent[] oldItems = items;
            // Grows to about 1.5 times the old length plus one, so a full array of 10 becomes 16;
            // the check below keeps the new length at least count + 1.
            j = j * 3 / 2 + 1;
            if (j < i)
            {
                j = i;
            }
            items = new BaseComponent[j];
            System.arraycopy(oldItems, 0, items, 0, count);
        }
        items[count++] = aComponent;
    }

    public ComponentModel[] getModels()
    {
        Vector v = new Vector<ComponentModel>();
        for (int i = 0; i < count; i++)
        {
            // Collects each distinct model once, compared with equals, in order of first
            // appearance; null slots are skipped.
            if (items[i] != null && !v.contains(items[i].model))
            {
                v.addElement(items[i].model);
            }
        }

        ComponentModel[] result = new ComponentModel[v.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = (ComponentModel) v.elementAt(i);
        }
        return result;
    }

    public PageList findAll(ID iParentId, boolean deep)
    {
        PageList result = new PageList();
        collectAll(iParentId, result, deep);
        return result;
    }

    /**
     * Visits items in list order and recurses into each match before moving on to the next item.
     * The result is therefore depth-first: a model is followed by its descendants, then by its
     * later siblings.
     */
    private void collectAll(ID iParentId, PageList aResult, boolean deep)
    {
        for (int i = 0; i < count; i++)
        {
            if (items[i].model.getId(PARENT_ID).equals(iParentId))
            {
                aResult.add(items[i].model);

                if (deep)
                {
                    collectAll(items[i].model.getId(ID), aResult, deep);
                }
            }
        }
    }

    public ComponentModel findById(ID aId)
    {
        for (int i = 0; i < count; i++)
        {
            if (items[i].model.getId(ID).equals(aId))
            {
                return items[i].model;
            }
        }

        // Runs only when no item matches exactly, and returns the first item that passes
        // equalsWithoutDbcNr instead.
        for (int i = 0; i < count; i++)
        {
            if (items[i].model.getId(ID).equalsWithoutDbcNr(aId))
            {
                return items[i].model;
            }
        }
        return null;
    }

    public ComponentModel findByName(String aName)
    {
        for (int i = 0; i < count; i++)
        {
            if (items[i].model.getString(NAME).equals(aName))
            {
                return items[i].model;
            }
        }
        return null;
    }

    public ComponentModel findParent(ComponentModel aComponent)
    {
        // Returns null for any component whose own ID has type 0, without searching.
        if (aComponent.getId(ID).type != 0)
        {
            // Parents of type 16 or 20 are matched by their template number
            if (aComponent.getId(PARENT_ID).type == 16 ||
                    aComponent.getId(PARENT_ID).type == 20)
            {
                // The parent ID's nr is compared with the template field of candidates whose own
                // ID type is 16.
                int templateNr = aComponent.getId(PARENT_ID).nr;

                for (int i = 0; i < this.count; i++)
                {
                    if (items[i].model.getId(ID).type == 16 &&
                            items[i].model.getId(ID).template == templateNr)
                    {
                        return items[i].model;
                    }
                }
            }
            else
            {
                for (int i = 0; i < this.count; i++)
                {
                    if (items[i].model.getId(ID).equals(aComponent.getId(PARENT_ID)))
                    {
                        return items[i].model;
                    }
                }
            }
        }
        return null;
    }

    public void run()
    {
        clear(null);
    }

    /**
     * A null page only releases the items; a non-null page also has each item taken out of its
     * components list before release.
     */
    public void clear(Form aPage)
    {
        for (int i = 0; i < count; i++)
        {
            if (aPage != null)
            {
                aPage.components.remove(items[i]);
            }
            items[i].release();
            items[i] = null;
        }

        count = 0;

        // Asks the JVM to collect the released components; the call may have no effect.
        System.gc();
    }
}
