/*
 * Models one straight line that gathers segments lying on it. The constructor fixes the line
 * coefficients from the first float pair. Each segment is then stored as two consecutive entries
 * in points, with the matching integer points at the same index in pixelPoints. Later pairs added
 * through addPoints or mergeFrom never recompute the coefficients, so slope and distance tests
 * always refer to the first pair. Apart from mergeFrom, no method here adds to normPoints,
 * cellPoints or weights. Those lists must already match points in length before mergeFrom or
 * computeExtremes reads them.
 */
package com.fennolor.art.studio.collage;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;

public class PointLine {
    ArrayList<Point> cellPoints;
    ArrayList<PointF> normPoints;
    float lineA;
    float lineB;
    float lineC;
    float slope;
    /**
     * Only changed by shiftX; no method shown reads the offsets back.
     */
    private float offsetX;
    private float offsetY;
    float epsilon;
    float normA;
    float normB;
    float normC;
    float tolerance;
    float hitRadius;
    ArrayList<Point> pixelPoints;
    int minXIndex;
    int minYIndex;
    int maxXIndex;
    int maxYIndex;
    PointF negMax;
    ArrayList<PointF> points;
    boolean touchesBorder;
    PointF center;
    PointF posMin;
    ArrayList<Float> weights;
    PointF direction;

    public PointLine(PointF a, PointF b, Point c, Point d) {
        this.cellPoints = new ArrayList<>();
        this.normPoints = new ArrayList<>();
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.epsilon = 0.000001f;
        this.tolerance = 0.001f;
        this.hitRadius = 1.5f;
        this.pixelPoints = new ArrayList<>();
        this.negMax = new PointF();
        this.points = new ArrayList<>();
        this.center = new PointF();
        this.posMin = new PointF();
        this.weights = new ArrayList<>();
        this.direction = new PointF();
        computeLine(a, b);
        this.points.add(a);
        this.points.add(b);
        this.pixelPoints.add(c);
        this.pixelPoints.add(d);
        // Direction vector of the first pair, for example (1,1) to (4,5) gives (3,4).
        this.direction.set(b.x - a.x, b.y - a.y);
    }

    void shiftX(float dx) {
        this.offsetX += dx;
    }

    void shiftY(float dy) {
        this.offsetY += dy;
    }

    /**
     * With lastPair it uses the most recently added pair, otherwise the first pair. There must be
     * at least two points.
     */
    void updateCenter(boolean lastPair) {
        int endIndex;
        int startIndex = 0;
        if (lastPair) {
            startIndex = this.points.size() - 2;
            endIndex = this.points.size() - 1;
        } else {
            endIndex = 1;
        }
        PointF start = this.points.get(startIndex);
        PointF end = this.points.get(endIndex);
        // Midpoint of the chosen pair, for example (0,0) and (4,2) give a center of (2,1).
        this.center.set((start.x + end.x) / 2.0f, (start.y + end.y) / 2.0f);
    }

    /**
     * Indexes all five of the other line's lists by its points count, so each of them needs at
     * least that many entries, or get throws IndexOutOfBoundsException.
     */
    void mergeFrom(PointLine other) {
        for (int i = 0; i < other.points.size(); i++) {
            this.points.add(other.points.get(i));
            this.pixelPoints.add(other.pixelPoints.get(i));
            this.normPoints.add(other.normPoints.get(i));
            this.cellPoints.add(other.cellPoints.get(i));
            this.weights.add(other.weights.get(i));
        }
    }

    // Line through both points as lineA * x + lineB * y + lineC = 0, plus a form scaled by the larger coefficient.
    void computeLine(PointF start, PointF end) {
        float x1 = start.x;
        float y1 = start.y;
        float x2 = end.x;
        float y2 = end.y;
        // Cross-product form: lineC simplifies to x1*y2 - x2*y1. For example, (0,0) to (2,2) gives
        // A=-2, B=2, C=0, and (1,1) evaluates to zero.
        this.lineA = y1 - y2;
        this.lineB = x2 - x1;
        this.lineC = ((x1 - x2) * y1) + (x1 * (y2 - y1));
        // A vertical pair gives an infinite slope, and two identical points give 0/0, which is
        // NaN.
        this.slope = (y2 - y1) / (x2 - x1);
        // Divides by whichever coefficient is clearly non-zero. The diagonal example becomes
        // normA=1, normB=-1, normC=0. Identical points leave all three coefficients as zero.
        if (Math.abs(this.lineA) > this.epsilon) {
            this.normA = 1.0f;
            this.normB = this.lineB / this.lineA;
            this.normC = this.lineC / this.lineA;
        } else if (Math.abs(this.lineB) > this.epsilon) {
            this.normA = this.lineA / this.lineB;
            this.normB = 1.0f;
            this.normC = this.lineC / this.lineB;
        } else {
            this.normA = this.lineA;
            this.normB = this.lineB;
            this.normC = this.lineC;
        }
    }

    boolean isSameSlope(float otherSlope) {
        // Any two infinite slopes match, even when their signs differ.
        if (Float.isInfinite(otherSlope) && Float.isInfinite(this.slope)) {
            return true;
        }
        // A difference below 0.001 counts as equal, so 1.0 and 1.0005 match. The negated test also
        // treats a NaN difference as a match.
        if (!(Math.abs(this.slope - otherSlope) >= this.tolerance)) {
            return true;
        }
        return false;
    }

    /**
     * Points must stay in pairs, because hitsSegment reads entries i and i+1.
     */
    void addPoints(PointF start, PointF end, Point pixelStart, Point pixelEnd) {
        this.points.add(start);
        this.points.add(end);
        this.pixelPoints.add(pixelStart);
        this.pixelPoints.add(pixelEnd);
    }

    boolean isNearLine(PointF point) {
        // Uses the unnormalised coefficients, so the value is the true distance scaled by the
        // first segment's length. For (0,0) to (2,0), A=0 and B=2, so a point at y=0.7 gives 1.4
        // and passes, meaning the real cutoff is 0.75.
        return Math.abs((this.lineA * point.x) + (this.lineB * point.y) + this.lineC) <= this.hitRadius;
    }

    boolean hitsSegment(PointF start, PointF end) {
        // Cheap test against the whole line first, then a check of whether either endpoint lies on
        // any stored segment within 0.1.
        if (bothNearLine(start, end)) {
            for (int i = 0; i < this.points.size(); i += 2) {
                PointF segmentStart = this.points.get(i);
                PointF segmentEnd = this.points.get(i + 1);
                if (isPointOnSegment(segmentStart, segmentEnd, start, 0.1f) || isPointOnSegment(segmentStart, segmentEnd, end, 0.1f)) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean isWithinRadius(float x, float y, float radius) {
        // Strict comparison, so a point exactly at the radius is outside.
        if (((x - this.center.x) * (x - this.center.x)) + ((y - this.center.y) * (y - this.center.y)) < radius * radius) {
            return true;
        }
        return false;
    }

    boolean isPointOnSegment(PointF start, PointF end, PointF point, float maxDistance) {
        // Twice the area of the triangle formed by start, end and point, divided by the
        // point-to-end length. The result is the distance of start from the line through point and
        // end. If point equals end the ratio is NaN, and that comparison never rejects.
        double distance = Math.abs(((((point.y - end.y) * start.x) - ((point.x - end.x) * start.y)) + (point.x * end.y)) - (point.y * end.x));
        double length = Math.sqrt(Math.pow(point.y - end.y, 2.0d) + Math.pow(point.x - end.x, 2.0d));
        if ((float) (distance / length) > maxDistance) {
            return false;
        }
        // The dot product must lie between 0 and the squared length for the projection to fall
        // inside the segment. For start (0,0) and end (4,0), a point at (5,0) gives 20, which
        // exceeds 16 and is rejected.
        float projection = ((point.x - start.x) * (end.x - start.x)) + ((point.y - start.y) * (end.y - start.y));
        if (projection < 0.0f) {
            return false;
        }
        if (projection > ((end.x - start.x) * (end.x - start.x)) + ((end.y - start.y) * (end.y - start.y))) {
            return false;
        }
        return true;
    }

    boolean bothNearLine(PointF first, PointF second) {
        if (!isNearLine(first) || !isNearLine(second)) {
            return false;
        }
        return true;
    }

    float distanceTo(PointF point) {
        return distanceToLine(point.x, point.y);
    }

    float distanceToLine(float x, float y) {
        // True perpendicular distance; both coefficients are zero, making the divisor zero, when
        // the first two points coincide.
        return (float) (Math.abs((this.lineA * x) + (this.lineB * y) + this.lineC) / Math.sqrt(this.lineA * this.lineA + this.lineB * this.lineB));
    }

    void checkCorners(float width, float height) {
        for (int i = 0; i < this.points.size(); i++) {
            PointF point = this.points.get(i);
            // Uses exact float equality against the four corners of a width by height box, and
            // never clears the flag.
            if ((point.x == 0.0f && point.y == 0.0f) || ((point.x == 0.0f && point.y == height) || ((point.x == width && point.y == 0.0f) || (point.x == width && point.y == height)))) {
                this.touchesBorder = true;
            }
        }
    }

    /**
     * Picks the smallest positive and the largest negative x and y, ignoring zeros. For example, x
     * values {3,-2,1,-5} give posMin.x=1 at index 2 and negMax.x=-2 at index 1. If no value
     * qualifies, the ±1000000 sentinel stays and the index keeps its previous value.
     */
    void computeExtremes() {
        float minX = 1000000.0f;
        float minY = 1000000.0f;
        float maxNegX = -1000000.0f;
        float maxNegY = -1000000.0f;
        for (int i = 0; i < this.normPoints.size(); i++) {
            PointF point = this.normPoints.get(i);
            if (point.x > 0.0f && point.x < minX) {
                minX = point.x;
                this.minXIndex = i;
            }
            if (point.x < 0.0f && point.x > maxNegX) {
                maxNegX = point.x;
                this.maxXIndex = i;
            }
            if (point.y > 0.0f && point.y < minY) {
                minY = point.y;
                this.minYIndex = i;
            }
            if (point.y < 0.0f && point.y > maxNegY) {
                maxNegY = point.y;
                this.maxYIndex = i;
            }
        }
        this.posMin.set(minX, minY);
        this.negMax.set(maxNegX, maxNegY);
    }
}
