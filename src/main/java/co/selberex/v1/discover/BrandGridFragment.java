package co.selberex.v1.discover;

import android.os.Bundle;

import co.selberex.v1.R;

/**
 * The category grid narrowed to one brand: its own layout and cells, and the brand's product list
 * URL, where the brand id completes the "&fl=b" filter.
 */
public class BrandGridFragment extends CategoryGridFragment {

	public BrandGridFragment() {
		mLayoutIds = new int[] {R.layout.fragment_grid_brand, R.id.fragment_grid_brand_gridView,
				R.layout.brand_item_general, R.id.brand_item_general_imageView,
				R.id.brand_item_general_brand, R.id.brand_item_general_description,
				R.id.brand_item_general_price};
	}

	@Override
	String productsUrl(boolean male) {
		Bundle args = getArguments();
		int brandId = args.getInt("co.selberex.v1.closet.brand_id");
		String category = args.getString("co.selberex.v1.closet.brand_category");
		if (male) {
			return BrandUtil.specificMalebrandUrl + brandId + BrandUtil.maleCategoriesMap.get(category) + BrandUtil.filterLimit;
		}
		return BrandUtil.specificFemalebrandUrl + brandId + BrandUtil.femaleCategoriesMap.get(category) + BrandUtil.filterLimit;
	}
}
