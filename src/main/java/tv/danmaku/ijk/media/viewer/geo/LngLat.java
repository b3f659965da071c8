/*
 * Holds a longitude/latitude pair in degrees with public, mutable fields. It compares points with
 * a tolerance, builds a bounding box around a point and measures distance through CRS.
 */
package tv.danmaku.ijk.media.viewer.geo;

public class LngLat{
    public double lng;
    public double lat;

    public LngLat(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
    }

    @Override
    public boolean equals(Object obj){
        if (obj instanceof LngLat){
            LngLat latLng = (LngLat)obj;
            double lngMargin = Math.abs(this.lng-latLng.lng);
            double latMargin = Math.abs(this.lat-latLng.lat);
            double maxMargin = Math.max(lngMargin,latMargin);
            // Points are equal when both coordinates differ by less than 1e-9 degrees.
            return (maxMargin<0.000000001);
        }else{
            return false;
        }
    }

    public LngLatBounds toBounds(double sizeInMeters) {
        // 40075017 m is Earth's circumference, so the box reaches size/2 metres each way; 1000 m
        // gives about 0.0045° of latitude.
        var latAccuracy = 180 * sizeInMeters / 40075017;
        // A degree of longitude shrinks by cos(lat), so at 60° the offset doubles; at ±90° it
        // becomes infinite.
        var lngAccuracy = latAccuracy / Math.cos((Math.PI / 180) * lat);

        return new LngLatBounds(new LngLat[]{
                new LngLat(lng - lngAccuracy, lat - latAccuracy),
                new LngLat(lng + lngAccuracy, lat + latAccuracy)});
    }

    @Override
    public LngLat clone(){
        return new LngLat(lng,lat);
    }

    public static LngLat toLngLat(double lng, double lat) {
        return new LngLat(lng,lat);
    }

    public double distanceTo(LngLat latLng) {
        return CRS.distance(this,latLng);
    }
}
