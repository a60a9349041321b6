/*
 * Feeds a list to an AbsListView. Each new row is inflated from the layout and gets its own
 * holder, made by reflection from the holder class's no-argument constructor. The holder sets up
 * its views once and is kept as the row's tag. Recycled rows reuse that holder, and every getView
 * binds the item at its position.
 */
package cn.m4399.operate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.util.List;

/** A list adapter whose rows are the layout, bound by a new holder of the given class each. */
public class HolderListAdapter extends BaseAdapter {

    private final List<?> items;
    private final Class<? extends ItemHolder> holderClass;
    private final int layout;
    private final LayoutInflater inflater;

    public HolderListAdapter(AbsListView parent, List<?> items, Class<? extends ItemHolder> holderClass, int layout) {
        this.items = items;
        this.holderClass = holderClass;
        this.layout = layout;
        this.inflater = LayoutInflater.from(parent.getContext());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when the list before it changes.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(layout, parent, false);
            try {
                // setAccessible lets private or package-private constructors be used. A class
                // without a no-argument constructor fails here and is rethrown as
                // IllegalStateException.
                Constructor<? extends ItemHolder> constructor = holderClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                ItemHolder holder = constructor.newInstance();
                holder.initViews(row);
                row.setTag(holder);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        ((ItemHolder<Object>) row.getTag()).bindData(position, items.get(position));
        return row;
    }
}
