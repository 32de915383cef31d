/*
 * Computes an interaction value for two rotamers from the distance between their positions and
 * their integer types, using one of five formulas chosen by an integer code. evaluate measures the
 * distance once through RotamerState.distance and then does one of three things: it sums fitted
 * Gaussian or normal-mixture terms whose coefficients depend on the pair of types, it applies an
 * inverse square, or it calls the private lennardJones helper, which picks epsilon and sigma for
 * the pair. The class holds no fields. Calls need no particular order, and nothing carries over
 * from one call to the next.
 */
package lattice;

import javax.vecmath.Point3d;

/**
 * Has no fields, so a single instance can be shared by any number of callers.
 */
public final class PairPotential {

    /**
     * Returns the pair value for the two rotamers under the model chosen by potential: 0
     * Lennard-Jones, 1 a sum of eight Gaussians, 2 a normal mixture, 3 inverse square, 4
     * Lennard-Jones clamped at 0. Each mixed pair of types is tested in both orders, so swapping
     * rotamer0 and rotamer1 never changes the result.
     */
    public final double evaluate(final RotamerState rotamer0,
                                 final RotamerState rotamer1,
                                 final int potential) {

        // Keeps 0.0 unless a case assigns it, and that 0.0 is what the default branch ends up
        // returning.
        double electrostaticPower = 0.0;

        // Computed once before the switch and shared by every model, even for an unrecognised
        // potential.
        final double distance = RotamerState.distance(rotamer0.position, rotamer1.position);

        // Every case ends with break, so there is no fall-through from one model into the next.
        switch (potential) {
            // Model 0 returns the helper result unchanged, so it can be negative at short range
            // (see case 4).
            case 0: {
                electrostaticPower = lennardJones(rotamer0, rotamer1, distance);
                break;
            }
            case 1: {
                // All eight terms start at zero. Every branch below, including the final else,
                // overwrites all eight, so no term carries over from another pair.
                double power1 = 0.0;
                double power2 = 0.0;
                double power3 = 0.0;
                double power4 = 0.0;
                double power5 = 0.0;
                double power6 = 0.0;
                double power7 = 0.0;
                double power8 = 0.0;

                // Each pair of types uses its own set of eight Gaussian terms.
                if (rotamer0.type == 0 && rotamer1.type == 0) {
                    // Each term has the form a*exp(-((d-b)/c)^2). It peaks at height a when d
                    // equals b and falls to about 36.8% of a when d is c away from b. Example: at
                    // distance 26.12 the first term is exactly 0.006849.
                    power1 =  .006849*Math.exp(-Math.pow(((distance-(26.12))/2.163),2));
                    power2 =  .007119*Math.exp(-Math.pow(((distance-(29.49))/1.668),2));
                    power3 =  .006311*Math.exp(-Math.pow(((distance-(21.84))/5.225),2));
                    power4 =  .002277*Math.exp(-Math.pow(((distance-(33.51))/3.374),2));
                    // A negative height subtracts from the sum. With width 0.02767 this term
                    // matters only very near 44.84: at 44.94 the exponent is about -13, leaving
                    // roughly two millionths of its height.
                    power5 = -0.1021*Math.exp(-Math.pow(((distance-(44.84))/.02767),2));
                    power6 =  .007074*Math.exp(-Math.pow(((distance-(22))/7.576),2));
                    power7 =  .009894*Math.exp(-Math.pow(((distance-(12.41))/4.094),2));
                    power8 =  .01662*Math.exp(-Math.pow(((distance-(42.39))/23.85),2));
                }
                else if ((rotamer0.type == 0 && rotamer1.type == 1) ||(rotamer0.type == 1 && rotamer1.type == 0)) {
                    power1 =  .006998*Math.exp(-Math.pow(((distance-(60.97))/22.67),2));
                    power2 =  .008710*Math.exp(-Math.pow(((distance-(21.32))/1.890),2));
                    power3 = -.003504*Math.exp(-Math.pow(((distance-(36.85))/.6547),2)); 
                    power4 =  .003825*Math.exp(-Math.pow(((distance-(28.88))/0.7123),2));
                    power5 =  .02180*Math.exp(-Math.pow(((distance-(28.31))/13.70),2));
                    power6 =  .005099*Math.exp(-Math.pow(((distance-(47.71))/1.298),2));
                    power7 =  .006113*Math.exp(-Math.pow(((distance-(54.78))/5.927),2));
                    power8 =  .007661*Math.exp(-Math.pow(((distance-(42.17))/4.236),2));
                }
                else if ((rotamer0.type == 0 && rotamer1.type == 2) ||(rotamer0.type == 2 && rotamer1.type == 0)) {
                    power1 =  .005938*Math.exp(-Math.pow(((distance-(24.94))/1.897),2));
                    power2 =  .012 *Math.exp(-Math.pow(((distance-(27.82))/3.785),2));
                    power3 =  .007582*Math.exp(-Math.pow(((distance-(20.13))/2.244),2));
                    power4 =  .007453*Math.exp(-Math.pow(((distance-(34.54))/5.873),2));
                    power5 =  0*Math.exp(-Math.pow(((distance-(41.6))/.00001197),2));
                    power6 =  .01151*Math.exp(-Math.pow(((distance-(17.36))/6.389),2));
                    power7 =  .01596*Math.exp(-Math.pow(((distance-(44.62))/23.11),2));
                    power8 = -.006663*Math.exp(-Math.pow(((distance-(45.59))/.4189),2));
                }
                else if ((rotamer0.type == 0 && rotamer1.type == 3) ||(rotamer0.type == 3 && rotamer1.type == 0)) {
                    power1 =  .01562*Math.exp(-Math.pow(((distance-(22.25))/1.557),2));
                    power2 =  .1646*Math.exp(-Math.pow(((distance-(40.50))/4.429),2));
                    power3 = -.0008523*Math.exp(-Math.pow(((distance-(27.66))/1.274),2));
                    power4 =  .006673*Math.exp(-Math.pow(((distance-(31.77))/1.522),2));
                    power5 = -.1639*Math.exp(-Math.pow(((distance-(40.52))/4.703),2));
                    power6 =  .01572*Math.exp(-Math.pow(((distance-(27.65))/4.955),2));
                    power7 =  .01995*Math.exp(-Math.pow(((distance-(41.39))/20.98),2));
                    power8 =  .01053*Math.exp(-Math.pow(((distance-(15.73))/5.730),2));
                }
                else if (rotamer0.type == 1 && rotamer1.type == 1) {
                    // power1 and power4 have nearly equal and opposite heights at nearly the same
                    // centre, so they largely cancel. At distance 40.08 power1 is about -1.403 and
                    // power4 is 1.404, netting about 0.001 before the other six terms are added.
                    power1 = -1.403*Math.exp(-Math.pow(((distance-(40.09))/3.408),2));
                    power2 =  .02595*Math.exp(-Math.pow(((distance-(47.52))/1.822),2));
                    power3 =  .02110*Math.exp(-Math.pow(((distance-(26.22))/3.537),2));
                    power4 =  1.404*Math.exp(-Math.pow(((distance-(40.08))/3.472),2));
                    power5 =  .01099*Math.exp(-Math.pow(((distance-(33.59))/2.474),2));
                    power6 =  .02165*Math.exp(-Math.pow(((distance-(51.93))/2.847),2));
                    power7 =  .03621*Math.exp(-Math.pow(((distance-(40.60))/1.916),2));
                    power8 =  .008660*Math.exp(-Math.pow(((distance-(69.49))/11.86),2));
                }
                else if ((rotamer0.type == 1 && rotamer1.type == 2) ||(rotamer0.type == 2 && rotamer1.type == 1)) {
                    power1 =  .0174*Math.exp(-Math.pow(((distance-(23.98))/1.843),2));
                    power2 =  .02266*Math.exp(-Math.pow(((distance-(29.49))/1.597),2));
                    power3 =  .01976*Math.exp(-Math.pow(((distance-(19.31))/5.239),2));
                    power4 =  .01544*Math.exp(-Math.pow(((distance-(40.55))/2.008),2));
                    power5 =  .01674*Math.exp(-Math.pow(((distance-(35.13))/3.006),2));
                    power6 =  .01130*Math.exp(-Math.pow(((distance-(54.44))/1.478),2));
                    power7 =  .005284*Math.exp(-Math.pow(((distance-(8.937))/2.977),2));
                    power8 =  .009562*Math.exp(-Math.pow(((distance-(55.03))/29.89),2));
                }
                else if ((rotamer0.type == 1 && rotamer1.type == 3) ||(rotamer0.type == 3 && rotamer1.type == 1)) {
                    power1 =  .01514*Math.exp(-Math.pow(((distance-(22.50))/1.988),2));
                    power2 =  .01289*Math.exp(-Math.pow(((distance-(33.17))/1.386),2));
                    power3 =  .01795*Math.exp(-Math.pow(((distance-(36.63))/2.757),2));
                    power4 =  .02103*Math.exp(-Math.pow(((distance-(56.58))/4.870),2));
                    power5 =  .009226*Math.exp(-Math.pow(((distance-(29.92))/1.395),2)); 
                    power6 =  .01729*Math.exp(-Math.pow(((distance-(42.55))/1.460),2));
                    power7 =  .01630*Math.exp(-Math.pow(((distance-(65.27))/3.850),2));
                    power8 =  .01617*Math.exp(-Math.pow(((distance-(23.98))/15.60),2));
                }
                else if (rotamer0.type == 2 && rotamer1.type == 2) {
                    power1 = .03023*Math.exp(-Math.pow(((distance-(15.52))/7.342),2));
                    power2 = .08038*Math.exp(-Math.pow(((distance-(20.14))/4.286),2));
                    power3 = .01208*Math.exp(-Math.pow(((distance-(38.48))/2.499),2));
                    power4 = .02073*Math.exp(-Math.pow(((distance-(29.56))/4.881),2));
                    power5 = -.07034*Math.exp(-Math.pow(((distance-(19.52))/5.144),2));
                    // power6 (-0.1662, centre 41.92, width 20.39) and power8 (0.1803, centre
                    // 42.43, width 20.07) are broad and nearly cancel. At distance 42 they net
                    // about 0.014.
                    power6 = -.1662*Math.exp(-Math.pow(((distance-(41.92))/20.39),2));
                    power7 = -.002976*Math.exp(-Math.pow(((distance-(50.16))/1.786),2));
                    power8 = .1803 *Math.exp(-Math.pow(((distance-(42.43))/20.07),2));
                }
                else if ((rotamer0.type == 2 && rotamer1.type == 3) ||(rotamer0.type == 3 && rotamer1.type == 2)) {
                    power1 = .0001742*Math.exp(-Math.pow(((distance-(32.16))/0.9225),2));
                    power2 = .01354*Math.exp(-Math.pow(((distance-(26.44))/1.053),2));
                    power3 = .01717*Math.exp(-Math.pow(((distance-(31.55))/1.269),2));
                    power4 = .01981*Math.exp(-Math.pow(((distance-(39.40))/1.539),2));
                    power5 = .02653*Math.exp(-Math.pow(((distance-(34.22))/2.413),2));
                    power6 = .005118*Math.exp(-Math.pow(((distance-(22.49))/.1310),2));
                    power7 = .02976*Math.exp(-Math.pow(((distance-(22.14))/7.880),2));
                    power8 = .01805*Math.exp(-Math.pow(((distance-(44.89))/6.609),2));
                }
                else if (rotamer0.type == 3 && rotamer1.type == 3) {
                    power1 = .07915*Math.exp(-Math.pow(((distance-(25.70))/2.438),2));
                    power2 = .04294*Math.exp(-Math.pow(((distance-(41.35))/1.364),2));
                    // power3 and power8 share the centre 29.92, with heights -2.267 and 2.284 and
                    // slightly different widths. At that distance they net about 0.017, and at
                    // 31.92 about 0.015.
                    power3 = -2.267*Math.exp(-Math.pow(((distance-(29.92))/1.550),2));
                    power4 = -.02447*Math.exp(-Math.pow(((distance-(23.70))/1.504),2));
                    power5 = .02566*Math.exp(-Math.pow(((distance-(37.73))/2.819),2));
                    power6 = .02794*Math.exp(-Math.pow(((distance-(70.18))/2.512),2));
                    power7 = .01732*Math.exp(-Math.pow(((distance-(52.72))/9.092),2));
                    power8 = 2.284*Math.exp(-Math.pow(((distance-(29.92))/1.563),2));
                }
                else {
                    power1 = 0.01489*Math.exp(-Math.pow(((distance-(26.62))/3.023),2));
                    power2 = 0.01581*Math.exp(-Math.pow(((distance-(21.53))/4.093),2));
                    power3 = 0.007594*Math.exp(-Math.pow(((distance-(29.44))/2.577),2));
                    power4 = 0.01231*Math.exp(-Math.pow(((distance-(34.18))/4.954),2));
                    power5 = 0.005191*Math.exp(-Math.pow(((distance-(41.03))/2.474),2));
                    power6 = 0.01273*Math.exp(-Math.pow(((distance-(14.58))/6.746),2));
                    power7 = 0.0008815*Math.exp(-Math.pow(((distance-(45.85))/.8440),2));
                    power8 = 0.01385*Math.exp(-Math.pow(((distance-(48.46))/18.67),2));
                }

                // There is no distance cutoff. Each Gaussian decays quickly, so once the distance
                // is several widths past every centre the sum tends to 0.
                electrostaticPower = power1 + power2 + power3 + power4 +
                                 power5 + power6 + power7 + power8;

                break;
            }
            case 2: {
                // Eleven slots start at zero. Each branch fills only as many slots as its mixture
                // has components and leaves the rest at 0, which lets the final sum add all eleven
                // unconditionally.
                double power1 = 0.0;
                double power2 = 0.0;
                double power3 = 0.0;
                double power4 = 0.0;
                double power5 = 0.0;
                double power6 = 0.0;
                double power7 = 0.0;
                double power8 = 0.0;
                double power9 = 0.0;
                double power10 = 0.0; 
                double power11 = 0.0; 

                // Weighted sum of normal distributions per pair of types; unknown pairs give 0.
                if (rotamer0.type == 0 && rotamer1.type == 0) {
                    // Each term is a weight w times the normal density with mean mu and standard
                    // deviation s, that is w/(sqrt(2*pi)*s)*exp(-0.5*((d-mu)/s)^2). Example: at
                    // distance 97.722 the first term is 0.541/(2.5066*28.093), about 0.00768.
                    power1 = 0.541*(1/(Math.sqrt(2*Math.PI)*0.28093E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.97722E2)/0.28093E2),2)));
                    power2 = 0.330*(1/(Math.sqrt(2*Math.PI)*0.19270E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.68211E2)/0.19270E2),2)));
                    power3 = 0.840E-01*(1/(Math.sqrt(2*Math.PI)*0.10475E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.43790E2)/0.10475E2),2)));
                    power4 = 0.420E-01*(1/(Math.sqrt(2*Math.PI)*0.6274E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.25950E2)/0.6274E1),2)));
                    power5 = 0.100E-02*(1/(Math.sqrt(2*Math.PI)*0.906E0))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.12206E2)/0.906E0),2)));
                    power6 = 0.100E-02*(1/(Math.sqrt(2*Math.PI)*0.1889E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.10396E2)/0.1889E1),2)));
                    power7 = 0.000E-00*(1/(Math.sqrt(2*Math.PI)*0.1209E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.15366E2)/0.1209E1),2)));
                }
                else if ((rotamer0.type == 0 && rotamer1.type == 1) ||(rotamer0.type == 1 && rotamer1.type == 0)) {
                    power1 = 0.587*(1/(Math.sqrt(2*Math.PI)*0.27812E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.95361E2)/0.27812E2),2)));
                    power2 = 0.288*(1/(Math.sqrt(2*Math.PI)*0.18295E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.67008E2)/0.18295E2),2)));
                    power3 = 0.880E-01*(1/(Math.sqrt(2*Math.PI)*0.10471E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.43792E2)/0.10471E2),2)));
                    power4 = 0.340E-01*(1/(Math.sqrt(2*Math.PI)*0.6035E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.26178E2)/0.6035E1),2)));
                }
                else if ((rotamer0.type == 0 && rotamer1.type == 2) ||(rotamer0.type == 2 && rotamer1.type == 0)) {
                    power1 = 0.492*(1/(Math.sqrt(2*Math.PI)*0.26967E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.100487E3)/0.26967E2),2)));
                    power2 = 0.314*(1/(Math.sqrt(2*Math.PI)*0.17971E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.73556E2)/0.17971E2),2)));
                    power3 = 0.145*(1/(Math.sqrt(2*Math.PI)*0.11091E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.46914E2)/0.11091E2),2)));
                    power4 = 0.420E-01*(1/(Math.sqrt(2*Math.PI)*0.5900E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.28107E2)/0.5900E1),2)));
                    power5 = 0.600E-02*(1/(Math.sqrt(2*Math.PI)*0.2463E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.18130E2)/0.2463E1),2)));
                    power6 = 0.100E-02*(1/(Math.sqrt(2*Math.PI)*0.1904E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.12167E2)/0.1904E1),2)));
                }
                else if ((rotamer0.type == 0 && rotamer1.type == 3) ||(rotamer0.type == 3 && rotamer1.type == 0)) {
                    power1 = 0.900*(1/(Math.sqrt(2*Math.PI)*0.29843E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.84521E2)/0.29843E2),2)));
                    power2 = 0.970E-01*(1/(Math.sqrt(2*Math.PI)*0.12068E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.39752E2)/0.12068E2),2)));
                    power3 = 0.100E-02*(1/(Math.sqrt(2*Math.PI)*0.1116E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.17728E2)/0.1116E1),2)));
                    power4 = 0.100E-02*(1/(Math.sqrt(2*Math.PI)*0.1030E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.88640E1)/0.1030E1),2)));
                }
                else if ((rotamer0.type == 0 && rotamer1.type == 4) ||(rotamer0.type == 4 && rotamer1.type == 0)) {
                    power1 = 0.949*(1/(Math.sqrt(2*Math.PI)*0.28404E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.77747E2)/0.28404E2),2)));
                    power2 = 0.450E-01*(1/(Math.sqrt(2*Math.PI)*0.6427E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.30478E2)/0.6427E1),2)));
                    power3 = 0.300E-02*(1/(Math.sqrt(2*Math.PI)*0.1004E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.14241E2)/0.1004E1),2)));
                    // 0.6680E-0 is simply 0.668, since E-0 multiplies by ten to the power zero.
                    // The same notation appears in several later branches.
                    power4 = 0.200E-02*(1/(Math.sqrt(2*Math.PI)*0.6680E-0))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.10520E2)/0.6680E-0),2)));
                }
                else if (rotamer0.type == 1 && rotamer1.type == 1) {
                    power1 = 0.935*(1/(Math.sqrt(2*Math.PI)*0.29629E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.84117E2)/0.29629E2),2)));
                    power2 = 0.610E-01*(1/(Math.sqrt(2*Math.PI)*0.10145E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.37167E2)/0.10145E2),2)));
                    power3 = 0.200E-02*(1/(Math.sqrt(2*Math.PI)*0.7350E-0))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.12260E2)/0.7350E-0),2)));
                }
                else if ((rotamer0.type == 1 && rotamer1.type == 2) ||(rotamer0.type == 2 && rotamer1.type == 1)) {
                    power1 = 0.724*(1/(Math.sqrt(2*Math.PI)*0.28488E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.91664E2)/0.28488E2),2)));
                    power2 = 0.241*(1/(Math.sqrt(2*Math.PI)*0.15583E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.55291E2)/0.15583E2),2)));
                    power3 = 0.330E-01*(1/(Math.sqrt(2*Math.PI)*0.6433E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.25203E2)/0.6433E1),2)));
                    power4 = 0.100E-02*(1/(Math.sqrt(2*Math.PI)*0.8170E-0))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.17394E2)/0.8170E-0),2)));
                }
                else if ((rotamer0.type == 1 && rotamer1.type == 3) ||(rotamer0.type == 3 && rotamer1.type == 1)) {
                    power1 = 0.845*(1/(Math.sqrt(2*Math.PI)*0.28934E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.87560E2)/0.28934E2),2)));
                    power2 = 0.141*(1/(Math.sqrt(2*Math.PI)*0.12848E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.45272E2)/0.12848E2),2)));
                    power3 = 0.100E-01*(1/(Math.sqrt(2*Math.PI)*0.1715E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.22741E2)/0.1715E1),2)));
                    power4 = 0.200E-02*(1/(Math.sqrt(2*Math.PI)*0.9420E-0))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.18191E2)/0.9420E-0),2)));
                    power5 = 0.100E-02*(1/(Math.sqrt(2*Math.PI)*0.1026E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.17711E2)/0.1026E1),2)));
                }
                else if ((rotamer0.type == 2 && rotamer1.type == 3) ||(rotamer0.type == 3 && rotamer1.type == 2)) {

                    power1 = 0.935*(1/(Math.sqrt(2*Math.PI)*0.29891E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.84483E2)/0.29891E2),2)));
                    power2 = 0.630E-01*(1/(Math.sqrt(2*Math.PI)*0.9647E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.38494E2)/0.9647E1),2)));
                    power3 = 0.100E-02*(1/(Math.sqrt(2*Math.PI)*0.5420E-0))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.23104E2)/0.5420E-0),2)));
                }
                else if (rotamer0.type == 2 && rotamer1.type == 2) {
                    power1 = 0.765*(1/(Math.sqrt(2*Math.PI)*0.28571E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.89245E2)/0.28571E2),2)));
                    power2 = 0.215*(1/(Math.sqrt(2*Math.PI)*0.17418E2))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.51030E2)/0.17418E2),2)));
                    power3 = 0.120E-01*(1/(Math.sqrt(2*Math.PI)*0.4578E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.24161E2)/0.4578E1),2)));
                    power4 = 0.300E-02*(1/(Math.sqrt(2*Math.PI)*0.1385E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.15034E2)/0.1385E1),2)));
                    power5 = 0.200E-02*(1/(Math.sqrt(2*Math.PI)*0.2760E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.18669E2)/0.2760E1),2)));
                    power6 = 0.100E-02*(1/(Math.sqrt(2*Math.PI)*0.2797E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.13229E2)/0.2797E1),2)));
                    power7 = 0.100E-02*(1/(Math.sqrt(2*Math.PI)*0.1323E1))
                             *Math.exp((-0.5)*(Math.pow(((distance-0.11613E2)/0.1323E1),2)));
                }
                else if ((rotamer0.type == 3 && rotamer1.type == 3)) {
                    power1 = 0.994*(1/(Math.sqrt(2*Math.PI)*0.30175E2))
                            *Math.exp((-0.5)*(Math.pow(((distance-0.76964E2)/0.30175E2),2)));
                    power2 = 0.300E-02*(1/(Math.sqrt(2*Math.PI)*0.7270E-0))
                            *Math.exp((-0.5)*(Math.pow(((distance-0.27394E2)/0.7270E-0),2)));
                    power3 = 0.300E-02*(1/(Math.sqrt(2*Math.PI)*0.1208E1))
                            *Math.exp((-0.5)*(Math.pow(((distance-0.17992E2)/0.1208E1),2)));
                }

                // Unlike model 1, every weight and density in this model is non-negative, so the
                // sum is never negative.
                electrostaticPower = power1 + power2 + power3 + power4 + power5 + power6 + power7 + 
                                power8 + power9 + power10 + power11;
                break;
            }
            case 3: {
                // This model ignores the types entirely. Example: distance 10 gives 0.01. Distance
                // 0 gives positive infinity, because 1/0.0 is Infinity in Java double arithmetic.
                electrostaticPower = 1/Math.pow(distance,2);
                break;
            }
            // Model 4 calls the same helper as model 0 and then clamps the result.
            case 4: {
                // Lennard-Jones potential adjusted to omit attraction.
                electrostaticPower = lennardJones(rotamer0, rotamer1, distance);
                // With the helper's sign, the value is +epsilon at distance sigma, stays positive
                // and falls toward 0 beyond that, and drops below 0 only for distances under
                // sigma/2^(1/6). For types 0 and 0 (sigma 22) that threshold is about 19.6, so the
                // clamp zeroes only that shorter range and leaves the rest unchanged.
                if (electrostaticPower < 0.0) {
                    electrostaticPower = 0.0;
                }
                break;
            }
            // An unrecognised potential returns 0.0 rather than throwing.
            default: {
                break;
            }
        }

        // The value returned is whichever one the chosen case assigned. Case 4's clamp is the only
        // step applied after the formulas themselves.
        return electrostaticPower;
    }

    /**
     * Picks epsilon and sigma for the unordered pair of types, then evaluates a 12-6 form in terms
     * of sigma/distance. The models 0 and 4 share it. It is static and depends only on its
     * arguments.
     */
    private static double lennardJones(final RotamerState rotamer0, final RotamerState rotamer1, final double distance) {

        final double epsilon;
        final double sigma;

        // Each mixed pair is tested in both orders, so the lookup does not depend on which rotamer
        // comes first.
        if (rotamer0.type == 0 && rotamer1.type == 0) {
            epsilon = 0.04;
            sigma = 22.0;
        }
        else if ((rotamer0.type == 0 && rotamer1.type == 1) ||(rotamer0.type == 1 && rotamer1.type == 0)) {
            epsilon = 0.04;
            sigma = 26.0;
        }
        else if ((rotamer0.type == 0 && rotamer1.type == 2) ||(rotamer0.type == 2 && rotamer1.type == 0)) {
            epsilon = 0.04;
            sigma = 20.0;
        }
        else if ((rotamer0.type == 0 && rotamer1.type == 3) ||(rotamer0.type == 3 && rotamer1.type == 0)) {
            epsilon = 0.06;
            sigma = 21.0;
        }
        else if (rotamer0.type == 1 && rotamer1.type == 1) {
            epsilon = 0.06;
            sigma = 41.0;
        }
        else if ((rotamer0.type == 1 && rotamer1.type == 2) ||(rotamer0.type == 2 && rotamer1.type == 1)) {
            epsilon = 0.035;
            sigma = 25.0;
        }
        else if ((rotamer0.type == 1 && rotamer1.type == 3) ||(rotamer0.type == 3 && rotamer1.type == 1)) {
            epsilon = 0.05;
            sigma = 21.0;
        }
        else if (rotamer0.type == 2 && rotamer1.type == 2) {
            epsilon = 0.07;
            sigma = 18.0;
        }
        else if ((rotamer0.type == 2 && rotamer1.type == 3) ||(rotamer0.type == 3 && rotamer1.type == 2)) {
            epsilon = 0.08;
            sigma = 20.0;
        }
        else if (rotamer0.type == 3 && rotamer1.type == 3) {
            epsilon = 0.06;
            sigma = 26;
        }
        else {
            // This fallback covers any type outside 0 to 3, including type 4, which only model 2
            // treats separately.
            epsilon = 0.03;
            sigma = 24.5;
        }

        // Let x = (sigma/distance)^6; the result is then -epsilon*(x^2 - 2x). At distance equal to
        // sigma, x is 1 and the result is +epsilon (0.04 for types 0 and 0). At distance 44 with
        // sigma 22, x is 1/64 and the result is about 0.00124. As the distance shrinks, x^2
        // dominates and the value becomes strongly negative.
        final double electrostaticPower = -epsilon*(Math.pow((sigma/distance),12) - 2*Math.pow((sigma/distance),6));
        return electrostaticPower;

    }

}

/* PairPotential */
