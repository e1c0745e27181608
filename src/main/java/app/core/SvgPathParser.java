/*
 * Turns one path command letter and its flat array of numbers into a list of PathSegment values.
 * Except for z and Z, which ignore the numbers, every letter cuts args into fixed-size groups, 2
 * for m, M, l, L, t and T, 1 for h, H, v and V, 4 for s, S, q and Q, 6 for c and C, and 7 for a
 * and A, and each group becomes one segment, in argument order. Lowercase letters build the
 * Relative kinds, uppercase the others, and in the move branches groups after the first become
 * line segments. Any other letter throws IllegalArgumentException.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SvgPathParser {
    /**
     * args must not be null; numbers past the last whole group are never read, and too few numbers
     * for one group give an empty list, except for z and Z, which return a Close segment whatever
     * args holds.
     */
    public static final List<PathSegment> parseSvgPath(char c, float[] args) {
        List<PathSegment> list;
        // This runs before the letter is examined, so a null args array throws
        // NullPointerException even for z, which otherwise never looks at args.
        Intrinsics.checkNotNullParameter(args, "args");
        boolean closePath = c == 'z' || c == 'Z';
        if (closePath) {
            // The result holds just Close.INSTANCE, no matter how many numbers args contains.
            list = CollectionUtils.listOf(PathSegment.Close.INSTANCE);
        } else if (c == 'm') {
            // Coordinate pairs after the first move-to become line-to segments.
            IndexRange range = new IndexRange(0, args.length - 2);
            // Start indices run from 0 to args.length - 2 in steps of 2: args of length 4 give 0
            // and 2, length 5 also gives 0 and 2 so args[4] is never read, and length 1 or 0 gives
            // no index and an empty list.
            Iterable steps = MathUtils.step(range, 2);
            // The number passed to ArrayList is only an initial capacity; the list's size still
            // ends up equal to the count of start indices.
            ArrayList<PathSegment> segments = new ArrayList<>(IterableUtils.collectionSizeOrDefault(steps, 10));
            Iterator iterator = steps.iterator();
            while (iterator.hasNext()) {
                // The cast requires the iterator returned by MathUtils.step to be an
                // IndexIterator, else ClassCastException; nextIndex gives the next start index.
                int index = ((IndexIterator) iterator).nextIndex();
                // coords holds the pair of numbers starting at index.
                float[] coords = ArrayUtils.copyOfRange(args, index, index + 2);
                // Each pair starts out as a relative move; the checks below may swap it for a line
                // segment before it is added.
                PathSegment segment = new PathSegment.RelativeMoveTo(coords[0], coords[1]);
                if (segment instanceof PathSegment.MoveTo) {
                    if (index > 0) {
                        segment = new PathSegment.LineTo(coords[0], coords[1]);
                    }
                } else if ((segment instanceof PathSegment.RelativeMoveTo) && index > 0) {
                    // For example, m with args 5, 5, 10, 0 gives RelativeMoveTo(5, 5) at index 0,
                    // then RelativeLineTo(10, 0) at index 2 with the same two numbers.
                    segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                }
                // Appending in start-index order keeps segments in the order their numbers appear
                // in args.
                segments.add(segment);
            }
            list = segments;
        } else if (c == 'M') {
            // Absolute moves use the same pairing as m, with start indices 0, 2, 4 and so on up to
            // args.length - 2.
            IndexRange range = new IndexRange(0, args.length - 2);
            Iterable steps = MathUtils.step(range, 2);
            ArrayList<PathSegment> segments = new ArrayList<>(IterableUtils.collectionSizeOrDefault(steps, 10));
            Iterator iterator = steps.iterator();
            while (iterator.hasNext()) {
                int index = ((IndexIterator) iterator).nextIndex();
                float[] coords = ArrayUtils.copyOfRange(args, index, index + 2);
                PathSegment segment = new PathSegment.MoveTo(coords[0], coords[1]);
                // Only the pair at index 0 stays a MoveTo: M with args 0, 0, 10, 0, 10, 10 gives
                // MoveTo(0, 0), LineTo(10, 0) and LineTo(10, 10).
                if ((segment instanceof PathSegment.MoveTo) && index > 0) {
                    segment = new PathSegment.LineTo(coords[0], coords[1]);
                } else if ((segment instanceof PathSegment.RelativeMoveTo) && index > 0) {
                    segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                }
                segments.add(segment);
            }
            list = segments;
        } else if (c == 'l') {
            // Relative lines also read pairs: args 3, 4, 1, 1 give start indices 0 and 2 and so
            // two RelativeLineTo segments, (3, 4) then (1, 1).
            IndexRange range = new IndexRange(0, args.length - 2);
            Iterable steps = MathUtils.step(range, 2);
            ArrayList<PathSegment> segments = new ArrayList<>(IterableUtils.collectionSizeOrDefault(steps, 10));
            Iterator iterator = steps.iterator();
            while (iterator.hasNext()) {
                int index = ((IndexIterator) iterator).nextIndex();
                float[] coords = ArrayUtils.copyOfRange(args, index, index + 2);
                // Each pair gives one RelativeLineTo carrying its two numbers in order.
                PathSegment segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                if (segment instanceof PathSegment.MoveTo) {
                    if (index > 0) {
                        segment = new PathSegment.LineTo(coords[0], coords[1]);
                    }
                } else if ((segment instanceof PathSegment.RelativeMoveTo) && index > 0) {
                    segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                }
                segments.add(segment);
            }
            list = segments;
        } else if (c == 'L') {
            // Absolute lines pair the same way; with 3 args the range is 0 to 1, so only index 0
            // is used and args[2] is dropped.
            IndexRange range = new IndexRange(0, args.length - 2);
            Iterable steps = MathUtils.step(range, 2);
            ArrayList<PathSegment> segments = new ArrayList<>(IterableUtils.collectionSizeOrDefault(steps, 10));
            Iterator iterator = steps.iterator();
            while (iterator.hasNext()) {
                int index = ((IndexIterator) iterator).nextIndex();
                float[] coords = ArrayUtils.copyOfRange(args, index, index + 2);
                // Each pair becomes one LineTo; L with an empty args array returns an empty list,
                // not an error.
                PathSegment segment = new PathSegment.LineTo(coords[0], coords[1]);
                if (segment instanceof PathSegment.MoveTo) {
                    if (index > 0) {
                        segment = new PathSegment.LineTo(coords[0], coords[1]);
                    }
                } else if ((segment instanceof PathSegment.RelativeMoveTo) && index > 0) {
                    segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                }
                segments.add(segment);
            }
            list = segments;
        } else if (c == 'h') {
            // Horizontal steps take one number each, so the range is 0 to args.length - 1 with
            // step 1 and every number is used: h with 10, -5 gives two RelativeHorizontalTo
            // segments.
            IndexRange range = new IndexRange(0, args.length - 1);
            Iterable steps = MathUtils.step(range, 1);
            ArrayList<PathSegment> segments = new ArrayList<>(IterableUtils.collectionSizeOrDefault(steps, 10));
            Iterator iterator = steps.iterator();
            while (iterator.hasNext()) {
                int index = ((IndexIterator) iterator).nextIndex();
                // coords has a single element here, and only coords[0] reaches the segment.
                float[] coords = ArrayUtils.copyOfRange(args, index, index + 1);
                PathSegment segment = new PathSegment.RelativeHorizontalTo(coords[0]);
                if (segment instanceof PathSegment.MoveTo) {
                    if (index > 0) {
                        segment = new PathSegment.LineTo(coords[0], coords[1]);
                    }
                } else if ((segment instanceof PathSegment.RelativeMoveTo) && index > 0) {
                    segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                }
                segments.add(segment);
            }
            list = segments;
        } else if (c == 'H') {
            // H groups one number per segment just like h; an empty args array gives a range from
            // 0 to -1 and thus an empty list.
            IndexRange range = new IndexRange(0, args.length - 1);
            Iterable steps = MathUtils.step(range, 1);
            ArrayList<PathSegment> segments = new ArrayList<>(IterableUtils.collectionSizeOrDefault(steps, 10));
            Iterator iterator = steps.iterator();
            while (iterator.hasNext()) {
                int index = ((IndexIterator) iterator).nextIndex();
                float[] coords = ArrayUtils.copyOfRange(args, index, index + 1);
                // Each number becomes one HorizontalTo, so H with 3 numbers yields 3 segments.
                PathSegment segment = new PathSegment.HorizontalTo(coords[0]);
                if (segment instanceof PathSegment.MoveTo) {
                    if (index > 0) {
                        segment = new PathSegment.LineTo(coords[0], coords[1]);
                    }
                } else if ((segment instanceof PathSegment.RelativeMoveTo) && index > 0) {
                    segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                }
                segments.add(segment);
            }
            list = segments;
        } else if (c == 'v') {
            // The range and step are built inline here but match h: start indices 0 to args.length
            // - 1, one number per segment.
            Iterable steps = MathUtils.step(new IndexRange(0, args.length - 1), 1);
            ArrayList<PathSegment> segments = new ArrayList<>(IterableUtils.collectionSizeOrDefault(steps, 10));
            Iterator iterator = steps.iterator();
            while (iterator.hasNext()) {
                int index = ((IndexIterator) iterator).nextIndex();
                float[] coords = ArrayUtils.copyOfRange(args, index, index + 1);
                // Each number becomes a RelativeVerticalTo: v with 4, 4, 4 gives three segments of
                // 4 each.
                PathSegment segment = new PathSegment.RelativeVerticalTo(coords[0]);
                if (segment instanceof PathSegment.MoveTo) {
                    if (index > 0) {
                        segment = new PathSegment.LineTo(coords[0], coords[1]);
                    }
                } else if ((segment instanceof PathSegment.RelativeMoveTo) && index > 0) {
                    segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                }
                segments.add(segment);
            }
            list = segments;
        } else if (c == 'V') {
            // V also reads one number per segment, so no argument is ever left over.
            IndexRange range = new IndexRange(0, args.length - 1);
            Iterable steps = MathUtils.step(range, 1);
            ArrayList<PathSegment> segments = new ArrayList<>(IterableUtils.collectionSizeOrDefault(steps, 10));
            Iterator iterator = steps.iterator();
            while (iterator.hasNext()) {
                int index = ((IndexIterator) iterator).nextIndex();
                float[] coords = ArrayUtils.copyOfRange(args, index, index + 1);
                // Each number becomes one VerticalTo in argument order.
                PathSegment segment = new PathSegment.VerticalTo(coords[0]);
                if (segment instanceof PathSegment.MoveTo) {
                    if (index > 0) {
                        segment = new PathSegment.LineTo(coords[0], coords[1]);
                    }
                } else if ((segment instanceof PathSegment.RelativeMoveTo) && index > 0) {
                    segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                }
                segments.add(segment);
            }
            list = segments;
        } else if (c == 'c') {
            // Relative cubic curves read six numbers per segment: 12 args give start indices 0 and
            // 6, while 5 args give an empty range and no segment.
            IndexRange range = new IndexRange(0, args.length - 6);
            Iterable steps = MathUtils.step(range, 6);
            ArrayList<PathSegment> segments = new ArrayList<>(IterableUtils.collectionSizeOrDefault(steps, 10));
            Iterator iterator = steps.iterator();
            while (iterator.hasNext()) {
                int index = ((IndexIterator) iterator).nextIndex();
                float[] coords = ArrayUtils.copyOfRange(args, index, index + 6);
                // The six numbers of the group go to RelativeCurveTo in the order they appear in
                // args.
                PathSegment segment = new PathSegment.RelativeCurveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
                if (segment instanceof PathSegment.MoveTo) {
                    if (index > 0) {
                        segment = new PathSegment.LineTo(coords[0], coords[1]);
                    }
                } else if ((segment instanceof PathSegment.RelativeMoveTo) && index > 0) {
                    segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                }
                segments.add(segment);
            }
            list = segments;
        } else {
            if (c == 'C') {
                // Absolute cubics group by six too: 14 args give a range 0 to 8 stepped by 6, so
                // indices 0 and 6, and args[12] and args[13] are not read.
                IndexRange range = new IndexRange(0, args.length - 6);
                Iterable steps = MathUtils.step(range, 6);
                ArrayList<PathSegment> segments = new ArrayList<>(IterableUtils.collectionSizeOrDefault(steps, 10));
                Iterator iterator = steps.iterator();
                while (iterator.hasNext()) {
                    int index = ((IndexIterator) iterator).nextIndex();
                    float[] coords = ArrayUtils.copyOfRange(args, index, index + 6);
                    // One CurveTo per group of six, constructor arguments in args order.
                    PathSegment segment = new PathSegment.CurveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
                    if (segment instanceof PathSegment.MoveTo) {
                        if (index > 0) {
                            segment = new PathSegment.LineTo(coords[0], coords[1]);
                        }
                    } else if ((segment instanceof PathSegment.RelativeMoveTo) && index > 0) {
                        segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                    }
                    segments.add(segment);
                }
                list = segments;
            } else if (c == 's') {
                // Smooth relative cubics read four numbers per segment: 8 args give start indices
                // 0 and 4.
                IndexRange range = new IndexRange(0, args.length - 4);
                Iterable steps = MathUtils.step(range, 4);
                ArrayList<PathSegment> segments = new ArrayList<>(IterableUtils.collectionSizeOrDefault(steps, 10));
                Iterator iterator = steps.iterator();
                while (iterator.hasNext()) {
                    int index = ((IndexIterator) iterator).nextIndex();
                    float[] coords = ArrayUtils.copyOfRange(args, index, index + 4);
                    // Four numbers per RelativeReflectiveCurveTo, passed in args order.
                    PathSegment segment = new PathSegment.RelativeReflectiveCurveTo(coords[0], coords[1], coords[2], coords[3]);
                    if (segment instanceof PathSegment.MoveTo) {
                        if (index > 0) {
                            segment = new PathSegment.LineTo(coords[0], coords[1]);
                        }
                    } else if ((segment instanceof PathSegment.RelativeMoveTo) && index > 0) {
                        segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                    }
                    segments.add(segment);
                }
                list = segments;
            } else if (c == 'S') {
                // S groups by four like s; 6 args give a range 0 to 2, so only index 0 and two
                // unused trailing numbers.
                IndexRange range = new IndexRange(0, args.length - 4);
                Iterable steps = MathUtils.step(range, 4);
                ArrayList<PathSegment> segments = new ArrayList<>(IterableUtils.collectionSizeOrDefault(steps, 10));
                Iterator iterator = steps.iterator();
                while (iterator.hasNext()) {
                    int index = ((IndexIterator) iterator).nextIndex();
                    float[] coords = ArrayUtils.copyOfRange(args, index, index + 4);
                    // Each group of four becomes one ReflectiveCurveTo.
                    PathSegment segment = new PathSegment.ReflectiveCurveTo(coords[0], coords[1], coords[2], coords[3]);
                    if (segment instanceof PathSegment.MoveTo) {
                        if (index > 0) {
                            segment = new PathSegment.LineTo(coords[0], coords[1]);
                        }
                    } else if ((segment instanceof PathSegment.RelativeMoveTo) && index > 0) {
                        segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                    }
                    segments.add(segment);
                }
                list = segments;
            } else if (c == 'q') {
                // Relative quadratics also take four numbers per segment, so q with 4 args gives
                // exactly one RelativeQuadTo.
                IndexRange range = new IndexRange(0, args.length - 4);
                Iterable steps = MathUtils.step(range, 4);
                ArrayList<PathSegment> segments = new ArrayList<>(IterableUtils.collectionSizeOrDefault(steps, 10));
                Iterator iterator = steps.iterator();
                while (iterator.hasNext()) {
                    int index = ((IndexIterator) iterator).nextIndex();
                    float[] coords = ArrayUtils.copyOfRange(args, index, index + 4);
                    // The four numbers are passed to RelativeQuadTo in the order they appear.
                    PathSegment segment = new PathSegment.RelativeQuadTo(coords[0], coords[1], coords[2], coords[3]);
                    if (segment instanceof PathSegment.MoveTo) {
                        if (index > 0) {
                            segment = new PathSegment.LineTo(coords[0], coords[1]);
                        }
                    } else if ((segment instanceof PathSegment.RelativeMoveTo) && index > 0) {
                        segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                    }
                    segments.add(segment);
                }
                list = segments;
            } else if (c == 'Q') {
                // Q shares the grouping of q; 12 args give start indices 0, 4 and 8 and so three
                // QuadTo segments.
                IndexRange range = new IndexRange(0, args.length - 4);
                Iterable steps = MathUtils.step(range, 4);
                ArrayList<PathSegment> segments = new ArrayList<>(IterableUtils.collectionSizeOrDefault(steps, 10));
                Iterator iterator = steps.iterator();
                while (iterator.hasNext()) {
                    int index = ((IndexIterator) iterator).nextIndex();
                    float[] coords = ArrayUtils.copyOfRange(args, index, index + 4);
                    PathSegment segment = new PathSegment.QuadTo(coords[0], coords[1], coords[2], coords[3]);
                    if (segment instanceof PathSegment.MoveTo) {
                        if (index > 0) {
                            segment = new PathSegment.LineTo(coords[0], coords[1]);
                        }
                    } else if ((segment instanceof PathSegment.RelativeMoveTo) && index > 0) {
                        segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                    }
                    segments.add(segment);
                }
                list = segments;
            } else if (c == 't') {
                // t reads two numbers per segment, the same stride as l: 6 args give start indices
                // 0, 2 and 4.
                IndexRange range = new IndexRange(0, args.length - 2);
                Iterable steps = MathUtils.step(range, 2);
                ArrayList<PathSegment> segments = new ArrayList<>(IterableUtils.collectionSizeOrDefault(steps, 10));
                Iterator iterator = steps.iterator();
                while (iterator.hasNext()) {
                    int index = ((IndexIterator) iterator).nextIndex();
                    float[] coords = ArrayUtils.copyOfRange(args, index, index + 2);
                    PathSegment segment = new PathSegment.RelativeReflectiveQuadTo(coords[0], coords[1]);
                    if (segment instanceof PathSegment.MoveTo) {
                        if (index > 0) {
                            segment = new PathSegment.LineTo(coords[0], coords[1]);
                        }
                    } else if ((segment instanceof PathSegment.RelativeMoveTo) && index > 0) {
                        segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                    }
                    segments.add(segment);
                }
                list = segments;
            } else if (c == 'T') {
                // T pairs numbers like t; with a single number the range 0 to -1 is empty and T
                // returns no segment.
                IndexRange range = new IndexRange(0, args.length - 2);
                Iterable steps = MathUtils.step(range, 2);
                ArrayList<PathSegment> segments = new ArrayList<>(IterableUtils.collectionSizeOrDefault(steps, 10));
                Iterator iterator = steps.iterator();
                while (iterator.hasNext()) {
                    int index = ((IndexIterator) iterator).nextIndex();
                    float[] coords = ArrayUtils.copyOfRange(args, index, index + 2);
                    // One ReflectiveQuadTo per pair, in argument order.
                    PathSegment segment = new PathSegment.ReflectiveQuadTo(coords[0], coords[1]);
                    if (segment instanceof PathSegment.MoveTo) {
                        if (index > 0) {
                            segment = new PathSegment.LineTo(coords[0], coords[1]);
                        }
                    } else if ((segment instanceof PathSegment.RelativeMoveTo) && index > 0) {
                        segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                    }
                    segments.add(segment);
                }
                list = segments;
            } else if (c == 'a') {
                // Arcs read seven numbers per segment: 14 args give a range 0 to 7 stepped by 7,
                // so start indices 0 and 7; 6 args give nothing.
                IndexRange range = new IndexRange(0, args.length - 7);
                Iterable steps = MathUtils.step(range, 7);
                ArrayList<PathSegment> segments = new ArrayList<>(IterableUtils.collectionSizeOrDefault(steps, 10));
                Iterator iterator = steps.iterator();
                while (iterator.hasNext()) {
                    int index = ((IndexIterator) iterator).nextIndex();
                    float[] coords = ArrayUtils.copyOfRange(args, index, index + 7);
                    // The fourth and fifth numbers become booleans through Float.compare against
                    // 0.0f: 1 or 2 give true and 0 gives false, but -0.0f and NaN give true as
                    // well, because Float.compare orders both apart from 0.0f. The other five
                    // numbers pass through as floats.
                    PathSegment segment = new PathSegment.RelativeArcTo(coords[0], coords[1], coords[2], Float.compare(coords[3], 0.0f) != 0, Float.compare(coords[4], 0.0f) != 0, coords[5], coords[6]);
                    if (segment instanceof PathSegment.MoveTo) {
                        if (index > 0) {
                            segment = new PathSegment.LineTo(coords[0], coords[1]);
                        }
                    } else if ((segment instanceof PathSegment.RelativeMoveTo) && index > 0) {
                        segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                    }
                    segments.add(segment);
                }
                list = segments;
            } else if (c == 'A') {
                // A groups by seven like a, so 7 args give one ArcTo and 13 args still give just
                // one, leaving six numbers unread.
                IndexRange range = new IndexRange(0, args.length - 7);
                Iterable steps = MathUtils.step(range, 7);
                ArrayList<PathSegment> segments = new ArrayList<>(IterableUtils.collectionSizeOrDefault(steps, 10));
                Iterator iterator = steps.iterator();
                while (iterator.hasNext()) {
                    int index = ((IndexIterator) iterator).nextIndex();
                    float[] coords = ArrayUtils.copyOfRange(args, index, index + 7);
                    // Flags are read exactly as in the a branch, so A with flags 1 and 0 builds an
                    // ArcTo with true and false.
                    PathSegment segment = new PathSegment.ArcTo(coords[0], coords[1], coords[2], Float.compare(coords[3], 0.0f) != 0, Float.compare(coords[4], 0.0f) != 0, coords[5], coords[6]);
                    if (segment instanceof PathSegment.MoveTo) {
                        if (index > 0) {
                            segment = new PathSegment.LineTo(coords[0], coords[1]);
                        }
                    } else if ((segment instanceof PathSegment.RelativeMoveTo) && index > 0) {
                        segment = new PathSegment.RelativeLineTo(coords[0], coords[1]);
                    }
                    segments.add(segment);
                }
                list = segments;
            } else {
                // Any other character, such as a space or a digit, throws here, and the message
                // names it.
                throw new IllegalArgumentException("Unknown command for: " + c);
            }
        }
        // Each accepted letter assigns list exactly once before reaching here.
        return list;
    }
}
