// Shared by the map pages: shows a point on the HK 1980 grid and returns one through the "android" bridge.
function param(k) {
	var m = new RegExp('[?&]' + k + '=([^&]*)').exec(location.search);
	return m ? parseFloat(m[1]) : 0;
}

// WGS84 degrees to HK 1980 grid [easting, northing]: constant datum shift, then Transverse Mercator
// on the International 1924 ellipsoid.
function toGrid(lat, lon) {
	var r = Math.PI / 180, a = 6378388, f = 1 / 297, e2 = f * (2 - f), ep2 = e2 / (1 - e2);
	var p = (lat + 5.5 / 3600) * r, l = (lon - 8.8 / 3600) * r;
	var p0 = (22 + 18 / 60 + 43.68 / 3600) * r, l0 = (114 + 10 / 60 + 42.80 / 3600) * r;
	function arc(q) {
		return a * ((1 - e2 / 4 - 3 * e2 * e2 / 64) * q - (3 * e2 / 8 + 3 * e2 * e2 / 32) * Math.sin(2 * q)
			+ (15 * e2 * e2 / 256) * Math.sin(4 * q));
	}
	var s = Math.sin(p), c = Math.cos(p), t = s / c, n = a / Math.sqrt(1 - e2 * s * s);
	var T = t * t, C = ep2 * c * c, A = (l - l0) * c;
	var x = n * (A + (1 - T + C) * Math.pow(A, 3) / 6);
	var y = arc(p) - arc(p0) + n * t * (A * A / 2 + (5 - T + 9 * C) * Math.pow(A, 4) / 24);
	return [836694.05 + x, 819069.80 + y];
}

function setPoint(g) {
	document.getElementById('e').value = g[0].toFixed(2);
	document.getElementById('n').value = g[1].toFixed(2);
}

function init() {
	var x = param('x'), y = param('y');
	if (x && y)
		setPoint(param('type') == 2 ? [x, y] : toGrid(y, x));
}

function useCurrent() {
	try {
		android.getLocCheck();
		var lon = android.getLocX(), lat = android.getLocY();
		if (lat && lon)
			setPoint(toGrid(lat, lon));
	} catch (ex) {
		// no position known
	}
}

function confirmPoint() {
	var e = parseFloat(document.getElementById('e').value), n = parseFloat(document.getElementById('n').value);
	if (e && n)
		android.setXY(String(e), String(n), '');
}

