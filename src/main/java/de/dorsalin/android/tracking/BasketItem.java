/*
 * Holds one product line of a shopping basket as mutable fields.
 * TrackingPageView.addProductCustomEvent reads its getters in the order id, name, price, group,
 * quantity and variant1 to variant3, and puts them into one product event array.
 */
package de.dorsalin.android.tracking;

/**
 * Stores all information used to describe an basket item
 */
public class BasketItem {
	
	private String productGroup;
	private String productID;
	private String productName;
	private String variant1;
	private String variant2;
	private String variant3;
	private double price;
	private int quantity;
	
	/**
	 * Starts with every text field null, price 0.0 and quantity 0, so the setters must fill in the
	 * values before use.
	 */
	public BasketItem() {
		this.productGroup = null;
		this.productID = null;
		this.productName = null;
		this.variant1 = null;
		this.variant2 = null;
		this.variant3 = null;
		this.price = 0d;
		this.quantity = 0;
	}
	
	/**
	 * Assigns each argument as given, so price and quantity get no range check here. The argument
	 * order differs from the field order, with productID first and productGroup fourth.
	 */
	public BasketItem(String productID,
			String productName,
			double price,
			String productGroup,
			int quantity,
			String variant1,
			String variant2,
			String variant3) {
		
		this.productGroup = productGroup;
		this.productID = productID;
		this.productName = productName;
		this.variant1 = variant1;
		this.variant2 = variant2;
		this.variant3 = variant3;
		
		this.price = price;
		this.quantity = quantity;
	}
	
	/**
	 * Throws IllegalArgumentException for NaN and for positive or negative infinity, and keeps the
	 * old price in that case. Zero and negative prices are accepted.
	 */
	public void setPrice(double price) {
		if (Double.isNaN(price)) throw new IllegalArgumentException("price is NaN");
		if (Double.isInfinite(price)) throw new IllegalArgumentException("price is infinite");
		
		this.price = price;
	}
	
	public double getPrice() {
		return price;
	}
	
	public void setProductGroup(String productGroup) {
		this.productGroup = productGroup;
	}
	
	public String getProductGroup() {
		return productGroup;
	}
	
	public void setProductID(String productID) {
		this.productID = productID;
	}
	
	public String getProductID() {
		return productID;
	}
	
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public String getProductName() {
		return productName;
	}
	
	/**
	 * Stores any int, including zero or a negative count.
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	
	public int getQuantity() {
		return quantity;
	}
	
	public void setVariant1(String variant1) {
		this.variant1 = variant1;
	}
	
	public String getVariant1() {
		return variant1;
	}
	
	public void setVariant2(String variant2) {
		this.variant2 = variant2;
	}
	
	public String getVariant2() {
		return variant2;
	}
	
	public void setVariant3(String variant3) {
		this.variant3 = variant3;
	}
	
	public String getVariant3() {
		return variant3;
	}	
	
	/**
	 * A null field prints as the text "null", for example "productID=null".
	 */
	@Override
	public String toString() {
		return "BasketItem [productGroup=" + productGroup + ", productID="
				+ productID + ", productName=" + productName + ", variant1="
				+ variant1 + ", variant2=" + variant2 + ", variant3="
				+ variant3 + ", price=" + price + ", quantity=" + quantity
				+ "]";
	}

}
