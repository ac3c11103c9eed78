// Stand-in for SVGAPlayer's SVGAVideoEntity: a parsed animation (empty here).
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
}
