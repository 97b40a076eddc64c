package com.fennolor.art.studio.collage;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * One straight line built from segments, kept in parallel lists: points holds float endpoints two
 * per segment, pixelPoints their integer counterparts.
 */
public class PointLine {
    ArrayList<Point> cellPoints;
    ArrayList<PointF> normPoints;
    float lineA;
    float lineB;
    float lineC;
    float slope;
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
        this.direction.set(b.x - a.x, b.y - a.y);
    }

    void shiftX(float f) {
        this.offsetX += f;
    }

    void shiftY(float f) {
        this.offsetY += f;
    }

    /**
     * With z it uses the most recently added pair, otherwise the first pair. There must be at
     * least two points.
     */
    void updateCenter(boolean z) {
        int size;
        int i = 0;
        if (z) {
            i = this.points.size() - 2;
            size = this.points.size() - 1;
        } else {
            size = 1;
        }
        PointF pointF = this.points.get(i);
        PointF pointF2 = this.points.get(size);
        this.center.set((pointF.x + pointF2.x) / 2.0f, (pointF.y + pointF2.y) / 2.0f);
    }

    /**
     * The other line's normPoints, cellPoints and weights need at least as many entries as its
     * points, or get throws.
     */
    void mergeFrom(PointLine pointLine) {
        for (int i = 0; i < pointLine.points.size(); i++) {
            this.points.add(pointLine.points.get(i));
            this.pixelPoints.add(pointLine.pixelPoints.get(i));
            this.normPoints.add(pointLine.normPoints.get(i));
            this.cellPoints.add(pointLine.cellPoints.get(i));
            this.weights.add(pointLine.weights.get(i));
        }
    }

    // Line through both points as lineA * x + lineB * y + lineC = 0, plus a form scaled by the larger coefficient.
    void computeLine(PointF pointF, PointF pointF2) {
        float f = pointF.x;
        float f2 = pointF.y;
        float f3 = pointF2.x;
        float f4 = pointF2.y;
        // Example (0,0)-(2,2): A = -2, B = 2, C = 0, i.e. -2x + 2y = 0.
        this.lineA = f2 - f4;
        this.lineB = f3 - f;
        this.lineC = ((f - f3) * f2) + (f * (f4 - f2));
        // A vertical segment gives an infinite slope.
        this.slope = (f4 - f2) / (f3 - f);
        // A is preferred whenever it exceeds epsilon, even if B is larger. For the example above
        // normB = -1 and normC = 0.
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

    boolean isSameSlope(float f) {
        // Infinite slopes match each other whatever their sign; finite ones match within
        // tolerance.
        if (Float.isInfinite(f) && Float.isInfinite(this.slope)) {
            return true;
        }
        if (!(Math.abs(this.slope - f) >= this.tolerance)) {
            return true;
        }
        return false;
    }

    void addPoints(PointF pointF, PointF pointF2, Point point, Point point2) {
        this.points.add(pointF);
        this.points.add(pointF2);
        this.pixelPoints.add(point);
        this.pixelPoints.add(point2);
    }

    boolean isNearLine(PointF pointF) {
        // This is the unnormalized residual, equal to distance times segment length. For a segment
        // of length 10, 1.5 allows a distance of only 0.15.
        return Math.abs((this.lineA * pointF.x) + (this.lineB * pointF.y) + this.lineC) <= this.hitRadius;
    }

    boolean hitsSegment(PointF pointF, PointF pointF2) {
        if (bothNearLine(pointF, pointF2)) {
            // Walks stored segments in pairs, so points must have an even count.
            for (int i = 0; i < this.points.size(); i += 2) {
                PointF pointF3 = this.points.get(i);
                PointF pointF4 = this.points.get(i + 1);
                if (isPointOnSegment(pointF3, pointF4, pointF, 0.1f) || isPointOnSegment(pointF3, pointF4, pointF2, 0.1f)) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean isWithinRadius(float f, float f2, float f3) {
        // Strict comparison, so a point exactly at radius f3 is outside.
        if (((f - this.center.x) * (f - this.center.x)) + ((f2 - this.center.y) * (f2 - this.center.y)) < f3 * f3) {
            return true;
        }
        return false;
    }

    boolean isPointOnSegment(PointF pointF, PointF pointF2, PointF pointF3, float f) {
        // Tests whether the third point lies on the segment from the first to the second. The
        // first step checks collinearity as the first point's distance from the line through the
        // other two.
        double distance = Math.abs(((((pointF3.y - pointF2.y) * pointF.x) - ((pointF3.x - pointF2.x) * pointF.y)) + (pointF3.x * pointF2.y)) - (pointF3.y * pointF2.x));
        double length = Math.sqrt(Math.pow(pointF3.y - pointF2.y, 2.0d) + Math.pow(pointF3.x - pointF2.x, 2.0d));
        if ((float) (distance / length) > f) {
            return false;
        }
        // The projection of the third point must fall between 0 and the squared segment length.
        float f2 = ((pointF3.x - pointF.x) * (pointF2.x - pointF.x)) + ((pointF3.y - pointF.y) * (pointF2.y - pointF.y));
        if (f2 < 0.0f) {
            return false;
        }
        if (f2 > ((pointF2.x - pointF.x) * (pointF2.x - pointF.x)) + ((pointF2.y - pointF.y) * (pointF2.y - pointF.y))) {
            return false;
        }
        return true;
    }

    boolean bothNearLine(PointF pointF, PointF pointF2) {
        if (!isNearLine(pointF) || !isNearLine(pointF2)) {
            return false;
        }
        return true;
    }

    float distanceTo(PointF pointF) {
        return distanceToLine(pointF.x, pointF.y);
    }

    float distanceToLine(float f, float f2) {
        return (float) (Math.abs((this.lineA * f) + (this.lineB * f2) + this.lineC) / Math.sqrt(this.lineA * this.lineA + this.lineB * this.lineB));
    }

    void checkCorners(float f, float f2) {
        for (int i = 0; i < this.points.size(); i++) {
            PointF pointF = this.points.get(i);
            // Uses exact float equality against the four corners of an f by f2 box, and never
            // clears the flag.
            if ((pointF.x == 0.0f && pointF.y == 0.0f) || ((pointF.x == 0.0f && pointF.y == f2) || ((pointF.x == f && pointF.y == 0.0f) || (pointF.x == f && pointF.y == f2)))) {
                this.touchesBorder = true;
            }
        }
    }

    /**
     * posMin gets the smallest positive x and y, negMax the negatives closest to zero, and zero
     * counts as neither. With no match the ±1000000 sentinels remain and the index keeps its old
     * value.
     */
    void computeExtremes() {
        float f = 1000000.0f;
        float f2 = 1000000.0f;
        float f3 = -1000000.0f;
        float f4 = -1000000.0f;
        for (int i = 0; i < this.normPoints.size(); i++) {
            PointF pointF = this.normPoints.get(i);
            if (pointF.x > 0.0f && pointF.x < f) {
                f = pointF.x;
                this.minXIndex = i;
            }
            if (pointF.x < 0.0f && pointF.x > f3) {
                f3 = pointF.x;
                this.maxXIndex = i;
            }
            if (pointF.y > 0.0f && pointF.y < f2) {
                f2 = pointF.y;
                this.minYIndex = i;
            }
            if (pointF.y < 0.0f && pointF.y > f4) {
                f4 = pointF.y;
                this.maxYIndex = i;
            }
        }
        this.posMin.set(f, f2);
        this.negMax.set(f3, f4);
    }
}
