/*
 * Wraps one widget JSON object and turns parts of its data and meta sections into typed nodes for
 * an accordion stack: a subline value, a list of title values, a list of card data objects, and
 * text nodes for the title and multi-title meta entries. Each getter builds new objects on every
 * call, so a caller that iterates often should keep the returned list.
 */
package com.jalnelin.base.v2.model.widget.data.accordion;

import com.jalnelin.base.v2.model.data.accordion.VtnAccordionCardData;
import com.jalnelin.base.v2.model.node.hybrid.data.value.VtnNodeDataPropertyValue;
import com.jalnelin.base.v2.model.node.hybrid.meta.text.VtnNodeMetaPropertyText;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnAccordionStackWidget extends VtnBaseWidget {

  public VtnAccordionStackWidget(JSONObject widget) {
        super(widget);
    }
    public VtnNodeDataPropertyValue getSubLine() {
        return new VtnNodeDataPropertyValue(getJSONObjectDataItem("subline"));
    }
    public List<VtnNodeDataPropertyValue> getMultiTitle() {
        List<VtnNodeDataPropertyValue> multiTitleList = new ArrayList<>();

        // A missing "multiTitle" key or a non-array value makes optJSONArray return null, which
        // leaves the list empty. A non-object element is passed on as null.
        JSONArray multiTitleItems = getData().optJSONArray("multiTitle");
        if (multiTitleItems != null) {
            for (int i = 0; i < multiTitleItems.length(); i++) {
                multiTitleList.add(new VtnNodeDataPropertyValue(multiTitleItems.optJSONObject(i)));
            }
        }

        return multiTitleList;
    }
    public List<VtnAccordionCardData> getAccordionCard() {
        List<VtnAccordionCardData> accordionCardList = new ArrayList<>();

        // Both checks must pass before the loop runs. Otherwise an empty list is returned rather
        // than null.
        if (this.hasCards() && this.getCards() != null) {
            for (int i = 0; i < this.getCards().length(); i++) {
                accordionCardList.add(new VtnAccordionCardData(
                        this.getCards().optJSONObject(i)
                ));
            }
        }

        return accordionCardList;
    }
    @Override
    public VtnNodeMetaPropertyText metaTitle() {
        // Replaces the base meta title with the "title" entry read from the meta section.
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("title"));
    }
    public VtnNodeMetaPropertyText metaMultiTitle() {
    return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("multiTitle"));
    }
}
