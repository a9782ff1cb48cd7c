// Plain replacement of the workshop backend's report endpoints (ApiService: dashboard charts, general reports, mechanic reports) for tests and runs; not the real server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import static stubserver.StubServer.BACKEND;
import static stubserver.StubServer.factor;
import static stubserver.StubServer.integer;
import static stubserver.StubServer.round;
import static stubserver.StubServer.text;

/**
 * Base URL + "api/v1/": the dashboard's cards (chart/all), the general reports (seemore/...) and
 * the mechanic reports, worked out when asked from the rows the other areas store: orders with
 * their service items, parts and mechanics (see Orders), invoices and credits (see Pdf), products.
 * Dates come as "yyyy-MM-dd" and take in the whole end day; an empty date leaves that end open.
 * Cancelled orders (status 3, 4) count nowhere. Pending orders are the active ones (status 1);
 * invoiced ones are at the invoice step (8, 13 for bodywork). Sales are the invoices (lines priced
 * with their taxes); an active credit is a credit sale with a balance still owed. Amounts are held
 * in the row's currency_id (else the company's local currency) and answered in the currency asked
 * for (0: the company's selected one) through the company's exchange rates.
 */
class Reports {

    private static final String[] STATUS = {"", "Pending", "Working", "Finished"};

    /** One report call: the company, the dates, the search and the currency of the figures. */
    private static final class Ask {
        final StubServer s;
        final int company, currency;
        final String from, to, search;

        Ask(StubServer s, StubServer.Request r) {
            this.s = s;
            company = r.integer("company_id");
            Backend.user(s, r, company);
            from = day(r.str("start_date"));
            to = day(r.str("end_date"));
            currency = r.integer("currency_id");
            search = r.str(r.params.containsKey("keyword") ? "keyword" : "search").trim().toLowerCase();
        }

        boolean in(String date) {
            String d = day(date);
            return (from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0);
        }

        boolean matches(Object... texts) {
            for (Object t : texts) if (String.valueOf(t).toLowerCase().contains(search)) return true;
            return false;
        }

        /** An amount held in currencyId (0: the local one) in the currency asked for. */
        double money(double amount, int currencyId) {
            JsonObject company = s.find("companies", "id", this.company);
            return round(amount * rate(currency) / rate(currencyId == 0 ? integer(company, "local_currency_id") : currencyId));
        }

        private double rate(int currencyId) {
            for (JsonObject cc : s.filter("company_currencies", c -> integer(c, "company_id") == company))
                if (currencyId == 0 ? integer(cc, "is_selected") == 1 : integer(cc, "currency_id") == currencyId)
                    return cc.get("exchange_rate").getAsDouble();
            return currencyId == 0 ? 1 : rate(0);
        }

        /** The company's orders created in the range, cancelled ones left out, oldest first. */
        List<JsonObject> orders() {
            List<JsonObject> found = s.filter("orders", o -> integer(o, "company_id") == company
                    && integer(o, "status_id") < 3 && in(text(o, "created_at")));
            found.sort(Comparator.comparing(o -> text(o, "created_at")));
            return found;
        }

        /** The company's invoices dated in the range, oldest first. */
        List<JsonObject> invoices() {
            List<JsonObject> found = s.filter("invoices", i -> integer(i, "company_id") == company && in(text(i, "date")));
            found.sort(Comparator.comparing(i -> text(i, "date")));
            return found;
        }

        List<JsonObject> credits() {
            List<JsonObject> found = s.filter("credits", c -> integer(c, "company_id") == company && in(text(c, "date")));
            found.sort(Comparator.comparing(c -> text(c, "date")));
            return found;
        }

        /** The active products of the company, by name. */
        List<JsonObject> products() {
            List<JsonObject> found = s.filter("products", p -> integer(p, "company_id") == company && integer(p, "is_active") == 1);
            found.sort(Comparator.comparing(p -> text(p, "name")));
            return found;
        }
    }

    static void register(StubServer s) {
        seeMore(s);
        mechanics(s);

        // start_date, end_date, company_id, permission (1 with the dashboard), currency_id -> the
        // dashboard's cards: Chart{id (its report), chart_name, chart_type (1 box, 2 bar, 3
        // horizontal bar, 4 donut, 5 line, 6 pie), chart_color, icon_url, data [ChartItem
        // {description, quantity}]}. A box holds its report's sum. Active credit takes no dates.
        s.post(BACKEND + "chart/all", r -> {
            Ask a = new Ask(s, r);
            JsonArray cards = new JsonArray();
            if (r.integer("permission") == 0) return cards;
            Ask undated = new Ask(s, without(r, "start_date", "end_date"));
            card(cards, 1, "Total orders", 1, "#1E88E5", sum(ordersTotal(a), "total"));
            card(cards, 2, "Sales total", 1, "#43A047", sum(sales(a), "total"));
            card(cards, 3, "Active credit", 1, "#FB8C00", sum(activeCredit(undated, 0), "total"));
            card(cards, 4, "Pending orders", 5, "#8E24AA", items(perDay(a, 1), "date", "quantity"));
            card(cards, 5, "Invoiced orders", 2, "#00897B", items(perDay(a, 8), "date", "quantity"));
            card(cards, 6, "Minimum stock", 3, "#E53935", items(stock(a, "stock_min"), "name", "quantity"));
            card(cards, 9, "Sold products", 6, "#3949AB", items(sold(a), "name", "total"));
            card(cards, 11, "Orders by state", 4, "#6D4C41", items(bySteps(a), "step_id", "quantity"));
            card(cards, 14, "Credit per client", 3, "#546E7A", items(byClient(a), "client_name", "current_credit_balance"));
            return cards;
        });
    }

    // ------------------------------------------------------------------------ general reports

    private static void seeMore(StubServer s) {
        String p = BACKEND + "seemore/";
        // company_id, search, start_date, end_date, page, items_per_page, currency_id ->
        // RepairOrderResult: the orders created in the range with their totals.
        s.post(p + "get_app_total_order", r -> paged(r, ordersTotal(new Ask(s, r))));
        // ... the active orders, by step.
        s.post(p + "get_app_total_order_by_state", r -> {
            Ask a = new Ask(s, r);
            List<JsonObject> found = ordersTotal(a);
            found.removeIf(o -> integer(o, "status_id") != 1);
            found.sort(Comparator.comparingInt(o -> integer(o, "step_id")));
            return paged(r, found);
        });
        // ... -> SalesTotalResult: one row per invoice {name, date, subTotal, total}.
        s.post(p + "get_sales_total_all", r -> paged(r, sales(new Ask(s, r))));
        // ..., state (0 still owed, else paid off) -> ActiveCreditResult {name, date, subtotal, total_tax, total}.
        s.post(p + "get_active_credit_all", r -> paged(r, activeCredit(new Ask(s, r), r.integer("state"))));
        // company_id, start_date, end_date -> [RepairOrder{date, quantity}]: pending / invoiced orders per day.
        s.post(p + "get_repair_order_pending", r -> StubServer.array(perDay(new Ask(s, r), 1)));
        s.post(p + "get_repair_order_finish", r -> StubServer.array(perDay(new Ask(s, r), 8)));
        // ..., search, page, items_per_page, state -> OrdersByInvoiceResult: the orders with that
        // status / at that step.
        s.post(p + "get_order_by_state", r -> byState(r, new Ask(s, r), o -> integer(o, "status_id")));
        s.post(p + "get_order_by_step", r -> byState(r, new Ask(s, r), Reports::step));
        // company_id, search, page, items_per_page, currency_id -> MinStockResult: the products
        // under their minimum stock.
        s.post(p + "get_min_stock_all", r -> paged(r, stock(new Ask(s, r), "stock_min")));
        // ..., state ("negative": stock under 0, else under the minimum) -> MinStockNegativeResult.
        s.post(p + "get_negative_stock_all", r -> paged(r, stock(new Ask(s, r), r.str("state"))));
        // company_id, start_date, end_date -> VehicleCareByDateResult: orders taken in per day.
        s.post(p + "get_vehicle_care_by_date_all", r -> paged(r, perDay(new Ask(s, r), 0)));
        // ..., currency_id -> ProductResult: the products sold in the range, summed per product,
        // most sold first.
        s.post(p + "get_app_sold_products", r -> paged(r, sold(new Ask(s, r))));
        // company_id -> [RepairOrder{step_id, quantity}]: the active orders per step.
        s.post(p + "get_app_repair_order_group_by_step", r -> StubServer.array(bySteps(new Ask(s, r))));
        // ... -> ServiceItemResult: how often each service was done, most done first.
        s.post(p + "get_service_quantity_by_date_all", r -> {
            Ask a = new Ask(s, r);
            return paged(r, countBy(repairs(a), "name", "quantity"));
        });
        // ..., currency_id -> ServiceItemResult: each service done, with its order, status and time.
        s.post(p + "get_app_service_frequent", r -> paged(r, repairs(new Ask(s, r))));
        // ... -> MechanicsByServiceResult {name, quantity}: services per mechanic, most first.
        s.post(p + "get_mechanics_by_service_all", r -> {
            Ask a = new Ask(s, r);
            return paged(r, countBy(work(a, 0), "name", "quantity"));
        });
        // ... -> MechanicsByServiceResult: each mechanic's work {order_number, name, service, status_name, duration}.
        s.post(p + "get_app_mechanics_performance", r -> paged(r, work(new Ask(s, r), 0)));
        // ..., currency_id -> CreditResult: per client, the credit sold, paid and still owed.
        s.post(p + "get_app_credit_by_client", r -> paged(r, byClient(new Ask(s, r))));
    }

    /** The orders of the range as the app reads them, with name (the client) and their totals. */
    private static List<JsonObject> ordersTotal(Ask a) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : a.orders()) {
            JsonObject order = Orders.order(a.s, row);
            if (!a.matches(text(order, "order_number"), text(order, "client_name"), text(order, "plaque"), text(order, "brand"))) continue;
            double service = 0, product = 0, serviceNet = 0, productNet = 0;
            for (JsonObject item : a.s.filter("order_service_items", i -> integer(i, "order_id") == integer(row, "id") && Orders.bool(i, "is_repair"))) {
                service += Orders.amount(item);
                serviceNet += net(a.s, item, "service_item_taxes", "service_item_id");
            }
            for (JsonObject line : a.s.filter("order_products", l -> integer(l, "order_id") == integer(row, "id"))) {
                product += Orders.amount(line);
                productNet += net(a.s, line, "product_taxes", "product_id");
            }
            int currency = integer(row, "currency_id");
            order.addProperty("name", text(order, "client_name"));
            order.addProperty("date", day(text(row, "created_at")));
            order.addProperty("total_service", a.money(service, currency));
            order.addProperty("total_product", a.money(product, currency));
            order.addProperty("sut_total_service", a.money(serviceNet, currency));
            order.addProperty("sut_total_product", a.money(productNet, currency));
            order.addProperty("total", a.money(service + product, currency));
            rows.add(order);
        }
        return rows;
    }

    /** The orders with the given status (1) or at the given step (8), else (0) all, counted per day. */
    private static List<JsonObject> perDay(Ask a, int which) {
        List<JsonObject> found = a.orders();
        if (which == 1) found.removeIf(o -> integer(o, "status_id") != 1);
        if (which == 8) found.removeIf(o -> step(o) != 8);
        found.replaceAll(o -> {
            JsonObject row = new JsonObject();
            row.addProperty("date", day(text(o, "created_at")));
            return row;
        });
        return countBy(found, "date", "quantity", Comparator.comparing(row -> text(row, "date")));
    }

    private static JsonObject byState(StubServer.Request r, Ask a, Function<JsonObject, Integer> field) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : a.orders()) {
            if (field.apply(o) != r.integer("state")) continue;
            JsonObject order = Orders.order(a.s, o), row = new JsonObject();
            if (!a.matches(text(order, "client_name"), text(order, "plaque"), text(order, "brand"), text(order, "order_number"))) continue;
            row.addProperty("id", integer(o, "id"));
            row.addProperty("plaque", text(order, "plaque"));
            row.addProperty("brand", text(order, "brand"));
            row.addProperty("client_name", text(order, "client_name"));
            row.addProperty("step_id", integer(o, "current_step"));
            row.addProperty("current_step", text(o, "current_step"));
            row.addProperty("date", text(o, "created_at"));
            rows.add(row);
        }
        return paged(r, rows);
    }

    /** The invoices of the range: {id, name, invoice_number, date, subTotal, total}. */
    private static List<JsonObject> sales(Ask a) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject invoice : a.invoices()) {
            JsonObject client = a.s.find("clients", "id", integer(invoice, "client_id"));
            String name = text(invoice, "bill_to").isEmpty() && client != null ? text(client, "name") : text(invoice, "bill_to");
            if (!a.matches(name, text(invoice, "invoice_number"))) continue;
            double discount = invoice.has("discount_percent") ? invoice.get("discount_percent").getAsDouble() / 100 : 0, net = 0, tax = 0;
            for (JsonObject line : lines(invoice, null)) {
                double factor = integer(line, "apply_iva") == 1 ? factor(line.getAsJsonArray("tax_list")) : 1;
                double lineNet = line.get("price").getAsDouble() / factor * line.get("quantity").getAsDouble();
                net += lineNet;
                tax += lineNet * (1 - discount) * (factor - 1);
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", integer(invoice, "id"));
            row.addProperty("name", name);
            row.addProperty("invoice_number", integer(invoice, "invoice_number"));
            row.addProperty("date", text(invoice, "date"));
            row.addProperty("subTotal", a.money(net, integer(invoice, "currency_id")));
            row.addProperty("total", a.money(net * (1 - discount) + tax, integer(invoice, "currency_id")));
            rows.add(row);
        }
        return rows;
    }

    /** Credit sales still owed (state 0) or paid off: {name, date, subtotal, total_tax, total} at the company's tax. */
    private static List<JsonObject> activeCredit(Ask a, int state) {
        JsonObject company = a.s.find("companies", "id", a.company);
        double factor = integer(company, "apply_iva") == 1 ? 1 + company.get("iva").getAsDouble() / 100 : 1;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject credit : a.credits()) {
            if ((credit.get("current_credit_balance").getAsDouble() > 0) != (state == 0) || !a.matches(text(credit, "client_name"), text(credit, "invoice_number"))) continue;
            double total = a.money(credit.get("total").getAsDouble(), integer(credit, "currency_id"));
            JsonObject row = new JsonObject();
            row.addProperty("id", integer(credit, "id"));
            row.addProperty("name", text(credit, "client_name"));
            row.addProperty("date", text(credit, "date"));
            row.addProperty("subtotal", round(total / factor));
            row.addProperty("total_tax", round(total - total / factor));
            row.addProperty("total", total);
            rows.add(row);
        }
        return rows;
    }

    /** Per client: credit sold (total), paid of it (payment) and still owed, latest date. */
    private static List<JsonObject> byClient(Ask a) {
        Map<Integer, JsonObject> clients = new LinkedHashMap<>();
        for (JsonObject credit : a.credits()) {
            if (!a.matches(text(credit, "client_name"))) continue;
            JsonObject row = clients.computeIfAbsent(integer(credit, "client_id"), id -> {
                JsonObject c = new JsonObject();
                c.addProperty("client_id", id);
                c.addProperty("client_name", text(credit, "client_name"));
                c.addProperty("total", 0.0);
                c.addProperty("payment", 0.0);
                c.addProperty("current_credit_balance", 0.0);
                return c;
            });
            double total = credit.get("total").getAsDouble(), owed = credit.get("current_credit_balance").getAsDouble();
            add(row, "total", a.money(total, integer(credit, "currency_id")));
            add(row, "payment", a.money(total - owed, integer(credit, "currency_id")));
            add(row, "current_credit_balance", a.money(owed, integer(credit, "currency_id")));
            row.addProperty("date", text(credit, "date"));
        }
        List<JsonObject> rows = new ArrayList<>(clients.values());
        rows.sort(Comparator.comparingDouble((JsonObject c) -> c.get("current_credit_balance").getAsDouble()).reversed());
        return rows;
    }

    /** Products under 0 ("negative") or under their minimum, with their names and price. */
    private static List<JsonObject> stock(Ask a, String state) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject product : a.products()) {
            double quantity = product.get("quantity").getAsDouble();
            if (quantity >= (state.equals("negative") ? 0 : product.get("stock_min").getAsDouble()) || !a.matches(text(product, "name"))) continue;
            JsonObject row = product.deepCopy(), company = a.s.find("companies", "id", a.company);
            JsonObject category = a.s.find("product_categories", "id", integer(product, "category_id"));
            row.addProperty("company_name", text(company, "name"));
            row.addProperty("category_name", category == null ? "" : text(category, "name"));
            row.addProperty("category", category == null ? "" : text(category, "name"));
            row.addProperty("price", a.money(product.get("price").getAsDouble(), 0));
            rows.add(row);
        }
        return rows;
    }

    /** The product lines of the range's invoices summed per product, most sold first. */
    private static List<JsonObject> sold(Ask a) {
        Map<String, JsonObject> products = new LinkedHashMap<>();
        for (JsonObject invoice : a.invoices()) {
            double discount = invoice.has("discount_percent") ? invoice.get("discount_percent").getAsDouble() / 100 : 0;
            for (JsonObject line : lines(invoice, "items_product")) {
                if (!a.matches(text(line, "description"))) continue;
                JsonObject row = products.computeIfAbsent(text(line, "description"), name -> {
                    JsonObject p = new JsonObject();
                    p.addProperty("name", name);
                    for (String f : new String[]{"quantity", "quantity_fragment", "discount", "tax", "sub_total", "total"}) p.addProperty(f, 0.0);
                    return p;
                });
                double factor = integer(line, "apply_iva") == 1 ? factor(line.getAsJsonArray("tax_list")) : 1;
                double net = a.money(line.get("price").getAsDouble() / factor * line.get("quantity").getAsDouble(), integer(invoice, "currency_id"));
                add(row, "quantity", line.get("quantity").getAsDouble());
                add(row, "sub_total", net);
                add(row, "discount", net * discount);
                add(row, "tax", net * (1 - discount) * (factor - 1));
                add(row, "total", net * (1 - discount) * factor);
            }
        }
        List<JsonObject> rows = new ArrayList<>(products.values());
        rows.sort(Comparator.comparingDouble((JsonObject p) -> p.get("quantity").getAsDouble())
                .thenComparingDouble(p -> p.get("total").getAsDouble()).reversed());
        return rows;
    }

    /** The active orders (any date) per step. */
    private static List<JsonObject> bySteps(Ask a) {
        List<JsonObject> found = a.s.filter("orders", o -> integer(o, "company_id") == a.company && integer(o, "status_id") == 1);
        found.replaceAll(o -> {
            JsonObject row = new JsonObject();
            row.addProperty("step_id", integer(o, "current_step"));
            return row;
        });
        return countBy(found, "step_id", "quantity", Comparator.comparingInt(row -> integer(row, "step_id")));
    }

    /** The services done on the range's orders: {id, order_number, name, status_name, total, notes, created_at, duration}. */
    private static List<JsonObject> repairs(Ask a) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject order : a.orders()) {
            for (JsonObject item : a.s.filter("order_service_items", i -> integer(i, "order_id") == integer(order, "id") && Orders.bool(i, "is_repair"))) {
                if (!a.matches(text(item, "name"), text(order, "order_number"))) continue;
                int minutes = 0;
                for (JsonObject link : a.s.filter("order_mechanics", l -> integer(l, "order_service_item_id") == integer(item, "id"))) minutes += minutes(link);
                JsonObject row = new JsonObject();
                row.addProperty("id", integer(item, "id"));
                row.addProperty("order_number", integer(order, "order_number"));
                row.addProperty("name", text(item, "name"));
                row.addProperty("status_name", STATUS[Orders.status(a.s, item)]);
                row.addProperty("total", a.money(Orders.amount(item), integer(order, "currency_id")));
                row.addProperty("notes", text(item, "notes"));
                row.addProperty("created_at", text(order, "created_at"));
                row.addProperty("duration", time(minutes));
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Each mechanic's work on the range's orders (mechanicId 0: every mechanic's), one row per
     * mechanic on a service item: {order_number, name (the mechanic), service, status_name, duration}
     * and what the mechanic reports read (see there).
     */
    private static List<JsonObject> work(Ask a, int mechanicId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : a.orders()) {
            JsonObject order = Orders.order(a.s, o);
            for (JsonObject link : a.s.filter("order_mechanics", l -> integer(l, "order_id") == integer(o, "id")
                    && (mechanicId == 0 || integer(l, "mechanic_id") == mechanicId))) {
                JsonObject item = a.s.find("order_service_items", "id", integer(link, "order_service_item_id"));
                JsonObject mechanic = a.s.find("mechanics", "id", integer(link, "mechanic_id"));
                if (item == null || mechanic == null || !a.matches(text(mechanic, "name"), text(item, "name"), text(o, "order_number"))) continue;
                JsonObject row = new JsonObject();
                row.addProperty("id", String.valueOf(integer(link, "id")));
                row.addProperty("order_id", integer(o, "id"));
                row.addProperty("order_service_item_id", integer(item, "id"));
                row.addProperty("order_number", integer(o, "order_number"));
                row.addProperty("name", text(mechanic, "name"));
                row.addProperty("mechanic", text(mechanic, "name"));
                row.addProperty("service", text(item, "name"));
                row.addProperty("service_name", text(item, "name"));
                row.addProperty("status_name", STATUS[Math.max(1, Math.min(3, integer(link, "status")))]);
                row.addProperty("minutes", minutes(link));
                row.addProperty("duration", time(minutes(link)));
                row.addProperty("acumulated_time", time(minutes(link)));
                row.addProperty("client", text(order, "client_name"));
                row.addProperty("plaque", text(order, "plaque"));
                row.addProperty("brand", text(order, "brand"));
                row.addProperty("model", text(order.getAsJsonObject("vehicle"), "model_name"));
                row.addProperty("created_at", text(o, "created_at"));
                row.addProperty("date", text(o, "created_at"));
                row.addProperty("price", a.money(Orders.amount(item), integer(o, "currency_id")));
                row.addProperty("quantity", item.get("quantity").getAsDouble());
                row.addProperty("total", a.money(Orders.amount(item), integer(o, "currency_id")));
                row.addProperty("payment", a.money(link.get("payment").getAsDouble(), integer(o, "currency_id")));
                row.addProperty("commission", mechanic.has("commission") ? mechanic.get("commission").getAsDouble() : 0.0);
                row.addProperty("is_apply_iva", integer(item, "apply_iva"));
                row.add("tax_list", Products.taxes(a.s, "service_item_taxes", "service_item_id", integer(item, "service_item_id")));
                rows.add(row);
            }
        }
        return rows;
    }

    // ------------------------------------------------------------------------ mechanic reports

    private static void mechanics(StubServer s) {
        // company_id, keyword, page, items_per_page -> MechanicResult: the company's mechanics by
        // name, after a first row (id 0) that stands for all of them.
        s.post(BACKEND + "mechanic/get_mechanic", r -> {
            Ask a = new Ask(s, r);
            List<JsonObject> found = s.filter("mechanics", m -> integer(m, "company_id") == a.company && a.matches(text(m, "name")));
            found.sort(Comparator.comparing(m -> text(m, "name")));
            found.replaceAll(JsonObject::deepCopy);
            JsonObject all = new JsonObject();
            all.addProperty("id", 0);
            all.addProperty("name", "All mechanics");
            found.add(0, all);
            return paged(r, found);
        });

        // company_id, user_id, mechanic_id (0: all), keyword, start_date, end_date, currency_id ->
        // MechanicChart, from the mechanics' work on the range's orders: service_time (per service
        // done: duration in minutes, acumulated_time h:mm), order_analitics (per day: date, orders),
        // generated_money (per service, once whoever worked on it: year, month, day, money),
        // count_services (per day: year, month, day, services), order_time (per order: id,
        // order_number, duration in minutes), mechanic_payment (per service done: service, payment)
        // and mechanic_commission (per service done: total with its tax_list and is_apply_iva, the
        // mechanic's commission %).
        s.post(BACKEND + "mechanic/get_mechanic_report", r -> {
            Ask a = new Ask(s, r);
            List<JsonObject> work = work(a, r.integer("mechanic_id"));
            JsonObject chart = new JsonObject();
            List<JsonObject> days = new ArrayList<>(), orders = new ArrayList<>();
            for (JsonObject row : work) {
                String d = day(text(row, "date"));
                row.addProperty("year", d.substring(0, 4));
                row.addProperty("month", d.substring(5, 7));
                row.addProperty("day", d.substring(8, 10));
                row.addProperty("money", String.valueOf(row.get("total").getAsDouble()));
            }
            Map<String, List<JsonObject>> byDay = new TreeMap<>(), byOrder = new LinkedHashMap<>();
            work.forEach(row -> byDay.computeIfAbsent(day(text(row, "date")), d -> new ArrayList<>()).add(row));
            work.forEach(row -> byOrder.computeIfAbsent(text(row, "order_id"), d -> new ArrayList<>()).add(row));
            byDay.forEach((d, rows) -> {
                JsonObject row = rows.get(0).deepCopy();
                row.addProperty("date", d + " 00:00:00");
                row.addProperty("orders", String.valueOf(rows.stream().map(x -> text(x, "order_id")).distinct().count()));
                row.addProperty("services", String.valueOf(rows.stream().map(x -> integer(x, "order_service_item_id")).distinct().count()));
                days.add(row);
            });
            byOrder.forEach((id, rows) -> {
                JsonObject row = rows.get(0).deepCopy();
                int minutes = rows.stream().mapToInt(x -> integer(x, "minutes")).sum();
                row.addProperty("id", id);
                row.addProperty("duration", String.valueOf(minutes));
                row.addProperty("acumulated_time", time(minutes));
                orders.add(row);
            });
            List<JsonObject> serviceTime = new ArrayList<>();
            for (JsonObject row : work) {
                JsonObject copy = row.deepCopy();
                copy.addProperty("duration", String.valueOf(integer(row, "minutes")));
                serviceTime.add(copy);
            }
            chart.add("service_time", StubServer.array(serviceTime));
            chart.add("order_analitics", StubServer.array(days));
            // A service that several mechanics worked on brings its money once.
            Map<Integer, JsonObject> services = new LinkedHashMap<>();
            work.forEach(row -> services.putIfAbsent(integer(row, "order_service_item_id"), row));
            chart.add("generated_money", StubServer.array(new ArrayList<>(services.values())));
            chart.add("count_services", StubServer.array(days));
            chart.add("order_time", StubServer.array(orders));
            chart.add("mechanic_payment", StubServer.array(work));
            chart.add("mechanic_commission", StubServer.array(work));
            return chart;
        });
    }

    // ------------------------------------------------------------------------------- helpers

    private static JsonObject paged(StubServer.Request r, List<JsonObject> rows) {
        return StubServer.page(rows, r.integer("page"), r.integer("items_per_page"));
    }

    /** The same call without the given parameters. */
    private static StubServer.Request without(StubServer.Request r, String... names) {
        StubServer.Request copy = new StubServer.Request();
        copy.params.putAll(r.params);
        for (String name : names) copy.params.remove(name);
        return copy;
    }

    /** Rows counted per key: {key, count field}, most first unless an order is given. */
    @SafeVarargs
    private static List<JsonObject> countBy(List<JsonObject> rows, String key, String count, Comparator<JsonObject>... order) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject row : rows) {
            JsonObject group = groups.computeIfAbsent(text(row, key), k -> {
                JsonObject g = new JsonObject();
                g.add(key, row.get(key));
                g.addProperty(count, 0);
                return g;
            });
            group.addProperty(count, integer(group, count) + 1);
        }
        List<JsonObject> result = new ArrayList<>(groups.values());
        result.sort(order.length > 0 ? order[0] : Comparator.comparingInt((JsonObject g) -> integer(g, count)).reversed());
        return result;
    }

    private static void card(JsonArray cards, int id, String name, int type, String color, JsonArray data) {
        JsonObject card = new JsonObject();
        card.addProperty("id", id);
        card.addProperty("chart_name", name);
        card.addProperty("chart_type", type);
        card.addProperty("chart_color", color);
        card.addProperty("icon_url", "");
        card.add("data", data);
        cards.add(card);
    }

    private static JsonArray items(List<JsonObject> rows, String description, String quantity) {
        JsonArray data = new JsonArray();
        for (JsonObject row : rows) data.add(item(text(row, description), row.get(quantity).getAsDouble()));
        return data;
    }

    private static JsonArray sum(List<JsonObject> rows, String field) {
        JsonArray data = new JsonArray();
        data.add(item(field, round(rows.stream().mapToDouble(row -> row.get(field).getAsDouble()).sum())));
        return data;
    }

    private static JsonObject item(String description, double quantity) {
        JsonObject item = new JsonObject();
        item.addProperty("description", description);
        item.addProperty("quantity", quantity);
        return item;
    }

    /** The invoice's lines of one kind, or of every kind (null). */
    private static List<JsonObject> lines(JsonObject invoice, String kind) {
        List<JsonObject> lines = new ArrayList<>();
        for (String k : new String[]{"items_product", "items_repair", "items_painting", "items_review", "items_carwash"})
            if ((kind == null || kind.equals(k)) && invoice.has(k)) invoice.getAsJsonArray(k).forEach(e -> lines.add(e.getAsJsonObject()));
        return lines;
    }

    /** price x quantity of an order line without its taxes (owner's taxes in that collection). */
    private static double net(StubServer s, JsonObject line, String taxes, String owner) {
        return Orders.amount(line) / (integer(line, "apply_iva") == 1 ? factor(Products.taxes(s, taxes, owner, integer(line, owner))) : 1);
    }

    /** The invoice step is 8 (13 for bodywork), the workshop 7 (12). */
    private static int step(JsonObject order) {
        int step = integer(order, "current_step");
        return step == 12 || step == 13 ? step - 5 : step;
    }

    /** The time a mechanic put in on an item, as typed (hours and minutes). */
    private static int minutes(JsonObject link) {
        return integer(link, "hours") * 60 + integer(link, "minutes");
    }

    private static String time(int minutes) {
        return String.format("%d:%02d", minutes / 60, minutes % 60);
    }

    private static void add(JsonObject row, String field, double value) {
        row.addProperty(field, round(row.get(field).getAsDouble() + value));
    }

    private static String day(String date) {
        return date.length() > 10 ? date.substring(0, 10) : date;
    }
}
