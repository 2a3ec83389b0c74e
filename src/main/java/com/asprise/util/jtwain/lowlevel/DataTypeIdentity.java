/*
 * Value object for a source's identity as the data source manager reports it;
 * SourceManager.selectSourceUI wraps one in a Source, and Control opens the source by the product
 * name alone.
 */
package com.asprise.util.jtwain.lowlevel;

/**
 * The identity of a TWAIN source.
 */
public class DataTypeIdentity {

	private long id;
	private String version;
	private String manufacturer;
	private String productFamily;
	private String productName;

	/**
	 * Fields are stored as given without checks; toString prints null for any that are missing.
	 */
	public DataTypeIdentity(long id, String version, String manufacturer, String productFamily, String productName) {
		this.id = id;
		this.version = version;
		this.manufacturer = manufacturer;
		this.productFamily = productFamily;
		this.productName = productName;
	}

	/**
	 * @return The product name, by which the source manager knows the source.
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * @return All the fields of the identity.
	 */
	public String toString() {
		return new StringBuffer("Identity: id=").append(id).append(", version=").append(version)
				.append(", manufacturer=").append(manufacturer).append(", product family=")
				.append(productFamily).append(", product name=").append(productName).toString();
	}
}
