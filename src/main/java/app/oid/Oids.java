/*
 * Builds a fixed tree of ASN.1 object identifiers rooted at 1.2.410.200046, each made by appending
 * one arc to a parent constant with BouncyCastle's branch. Interface fields are implicitly public,
 * static and final and are initialized in declaration order, so a parent must stay declared above
 * every child that branches from it.
 */
package app.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Object identifiers under the arc 1.2.410.200046.
 */
public interface Oids {

    /**
     * Root arc; every other identifier here descends from it through ownerBranch.
     */
    ASN1ObjectIdentifier rootOid = new ASN1ObjectIdentifier("1.2.410.200046");

    /**
     * Appends arc 1, giving 1.2.410.200046.1, the parent of categoryBranch and the three section
     * constants.
     */
    ASN1ObjectIdentifier ownerBranch = rootOid.branch( "1") ;

    /**
     * categoryBranch and sectionOne both append arc 1 to ownerBranch, so both denote
     * 1.2.410.200046.1.1, the parent of every item constant below.
     */
    ASN1ObjectIdentifier categoryBranch = ownerBranch.branch("1");
    ASN1ObjectIdentifier sectionTwo = ownerBranch.branch("2");
    ASN1ObjectIdentifier sectionZero= ownerBranch.branch("0");
    ASN1ObjectIdentifier sectionOne = ownerBranch.branch("1");

    /**
     * Each item appends its number as one arc to categoryBranch; itemOne is 1.2.410.200046.1.1.1
     * and itemFifteen ends in 15.
     */
    ASN1ObjectIdentifier itemOne= categoryBranch.branch("1");
    ASN1ObjectIdentifier itemTwo = categoryBranch.branch("2");
    ASN1ObjectIdentifier itemThree = categoryBranch.branch("3");
    ASN1ObjectIdentifier itemFour = categoryBranch.branch("4");
    ASN1ObjectIdentifier itemFive = categoryBranch.branch("5");
    ASN1ObjectIdentifier itemSix = categoryBranch.branch("6");
    ASN1ObjectIdentifier itemSeven= categoryBranch.branch("7");
    ASN1ObjectIdentifier itemEight= categoryBranch.branch("8");
    ASN1ObjectIdentifier itemNine= categoryBranch.branch("9");
    ASN1ObjectIdentifier itemTen = categoryBranch.branch("10");
    ASN1ObjectIdentifier itemEleven = categoryBranch.branch("11");
    ASN1ObjectIdentifier itemTwelve= categoryBranch.branch("12");
    ASN1ObjectIdentifier itemThirteen = categoryBranch.branch("13");
    ASN1ObjectIdentifier itemFourteen= categoryBranch.branch("14");
    ASN1ObjectIdentifier itemFifteen= categoryBranch.branch("15");

    /**
     * Numbering resumes at 21, so arcs 16 to 20 have no constant here; itemTwentyThree is
     * 1.2.410.200046.1.1.23.
     */
    ASN1ObjectIdentifier itemTwentyOne = categoryBranch.branch("21");
    ASN1ObjectIdentifier itemTwentyTwo= categoryBranch.branch("22");
    ASN1ObjectIdentifier itemTwentyThree=categoryBranch.branch("23");

    /**
     * Arcs 24 to 30 get no constant, and numbering runs on without gaps through 45.
     */
    ASN1ObjectIdentifier itemThirtyOne = categoryBranch.branch("31");
    ASN1ObjectIdentifier itemThirtyTwo= categoryBranch.branch("32");
    ASN1ObjectIdentifier itemThirtyThree = categoryBranch.branch("33");
    ASN1ObjectIdentifier itemThirtyFour= categoryBranch.branch("34");
    ASN1ObjectIdentifier itemThirtyFive= categoryBranch.branch("35");
    ASN1ObjectIdentifier itemThirtySix= categoryBranch.branch("36");
    ASN1ObjectIdentifier itemThirtySeven= categoryBranch.branch("37");
    ASN1ObjectIdentifier itemThirtyEight= categoryBranch.branch("38");
    ASN1ObjectIdentifier itemThirtyNine=categoryBranch.branch("39");

    ASN1ObjectIdentifier itemForty = categoryBranch.branch("40");
    ASN1ObjectIdentifier itemFortyOne = categoryBranch.branch("41");
    ASN1ObjectIdentifier itemFortyTwo = categoryBranch.branch("42");
    ASN1ObjectIdentifier itemFortyThree = categoryBranch.branch("43");
    ASN1ObjectIdentifier itemFortyFour = categoryBranch.branch("44");
    ASN1ObjectIdentifier itemFortyFive = categoryBranch.branch("45");

    }
