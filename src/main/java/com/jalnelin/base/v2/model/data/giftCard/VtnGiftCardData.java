/*
 * Typed view of a gift card offer read from the card's "data" object: a flag, a price and currency
 * kept as strings, an action URL and a list of gift card nodes.
 */
package com.jalnelin.base.v2.model.data.giftCard;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.giftCard.VtnNodeGiftCard;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnGiftCardData extends VtnCardData {
  public VtnGiftCardData(JSONObject obj) {
    super(obj);
  }

  @Override
  protected String getTitleKey() {
    return "title";
  }

  public boolean isAllowOneGiftCard() {
    return getData().optBoolean("allowOneGiftcard", false);
  }

  public VtnNodeUrl getActionURL() {
    // getJSONObject returns an empty object when "actionURL" is absent, so VtnNodeUrl never
    // receives null here.
    return new VtnNodeUrl(getJSONObject(getData(), "actionURL"));
  }

  public String getActualPrice() {
    return getData().optString("actualPrice", "");
  }

  public String getCurrency() {
    return getData().optString("currency", "");
  }

  public List<VtnNodeGiftCard> getGiftCardList() {
    List<VtnNodeGiftCard> list = new ArrayList<>();
    JSONArray array = getData().optJSONArray("giftCardsList");
    if (array != null) {
      for (int i = 0; i < array.length(); i++) {
        // One node per array slot, in order; a slot that is not an object gives null from
        // optJSONObject and is still added, so the list size equals the array length.
        list.add(new VtnNodeGiftCard(array.optJSONObject(i)));
      }
    }

    return list;
  }
}
