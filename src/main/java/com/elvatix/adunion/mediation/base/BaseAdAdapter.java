package com.elvatix.adunion.mediation.base;

import com.elvatix.adunion.core.model.AdPosition;

/** What every ad adapter of the union knows: its position, and whether it reports clicks itself. */
public class BaseAdAdapter {

    public AdPosition position;

    protected final boolean reportClicks;

    public BaseAdAdapter() {
        this(false);
    }

    public BaseAdAdapter(boolean reportClicks) {
        this.reportClicks = reportClicks;
    }
}
