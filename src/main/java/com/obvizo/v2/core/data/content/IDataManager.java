package com.obvizo.v2.core.data.content;

import java.util.List;

public interface IDataManager {

	interface ItemsListener {
		void itemsRetrieved(ItemsContainer container);

		void itemsNotRetrieved();
	}

	interface ImageListener {
		void imageRetrieved(String photoId, String absoluteUrl);
	}

	/**
	 * A page of a section's feed: its items, the URL of the next page (null on the last one) and the page infos
	 */
	class ItemsContainer {
		public List items;
		public String nextPage;
		public Object infos;
	}
}
