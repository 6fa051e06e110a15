package com.elvano.mob.geohash.queries;

import ch.hsr.geohash.GeoHash;
import ch.hsr.geohash.WGS84Point;

import java.util.List;

/**
 * Selection contract for geohash searches: a WKT box, the covering hashes, and containment tests
 * for a point or a hash.
 */
public interface GeoHashQuery {
	/**
	 * should return wkt representation of the selection
	 * 
	 * @return wkt
	 */
	public String getWktBox();

	/**
	 * should return hashbits which lie in the search query
	 * 
	 * @return list of search hashes
	 */
	public List<GeoHash> getSearchHashes();

	/**
	 * should return if the point is in the search query
	 * 
	 * @param wgs84Point
	 *            the point to test
	 * @return is point contained in query
	 */
	public boolean contains(WGS84Point wgs84Point);

	/**
	 * should return if the point is in the search query
	 * 
	 * @param hash
	 *            the hash to test
	 * @return is point contained in query
	 */
	public boolean contains(GeoHash hash);
}
