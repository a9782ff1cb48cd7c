package com.teltevo.tallerbike.products;

import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.ProductActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The product catalogue: browsing, search, adding, editing and deleting products. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    static ProductActivity openCatalogue() {
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_products, 0);
        return Backend.next(main, ProductActivity.class);
    }

    /** The row the catalogue's own adapter binds for a position. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    @Test
    public void catalogueLoadsPagesOf20AndSearches() {
        ProductActivity products = openCatalogue();
        RecyclerView list = products.findViewById(R.id.rv_list);
        Backend.await(() -> list.getAdapter().getItemCount() == 20);
        // Sorted by name; the inactive product is not listed.
        TextView stock = row(list, 0).itemView.findViewById(R.id.tv_inventory);
        assertEquals("Bar end plugs", ((TextView) row(list, 0).itemView.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(color(R.color.green_500), stock.getCurrentTextColor());
        list.scrollToPosition(19);
        Backend.await(() -> list.getAdapter().getItemCount() == 22);

        SearchView search = (SearchView) ((Toolbar) products.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        search.setQuery("tub", true);
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        // "Inner tube 29" is out of stock: red.
        TextView name = row(list, 0).itemView.findViewById(R.id.tv_name);
        assertEquals("Inner tube 29", name.getText().toString());
        assertEquals(color(R.color.red_500), ((TextView) row(list, 0).itemView.findViewById(R.id.tv_inventory)).getCurrentTextColor());
        assertEquals("Tubeless sealant", ((TextView) row(list, 1).itemView.findViewById(R.id.tv_name)).getText().toString());
        search.setQuery("", false);
        Backend.await(() -> list.getAdapter().getItemCount() == 20);
    }
}
