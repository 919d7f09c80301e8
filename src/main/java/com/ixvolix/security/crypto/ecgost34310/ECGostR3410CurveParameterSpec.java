package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.security.crypto.math.ec.ECDomainParameters;
import com.ixvolix.security.crypto.math.ec.ECRegistry;
import com.ixvolix.util.Hex;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECField;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidParameterSpecException;
import java.util.Enumeration;
import java.util.Objects;

import sun.security.util.ECUtil;

/**
 * Параметры эллиптической кривой ГОСТ Р34.10-2001.
 */
public class ECGostR3410CurveParameterSpec implements AlgorithmParameterSpec {

    /**
     * строка представления OID кривой
     */
    private String curveOID = null;

    /**
     * коэффициент А эллиптической кривой
     */
    private BigInteger a;

    /**
     * коэффициент B эллиптической кривой
     */
    private BigInteger b;

    /**
     * модуль простого поля GF(p)
     */
    private BigInteger p;

    /**
     * порядок базовой точки
     */
    private BigInteger q;

    /**
     * координата X базовой точки
     */
    private BigInteger x;

    /**
     * координата Y базовой точки
     */
    private BigInteger y;

    /**
     * кофактор
     */
    private int h = 1;

    /**
     * Параметры ЭЛТ ГОСТ Р34.10-2001
     */
    private ECDomainParameters curveParams = null;

    /**
     * ссылка на эту спецификацию, если она создана из {@link ECParameterSpec}
     */
    private ECGostR3410CurveParameterSpec paramSpec = null;

    /**
     * Конструктор для создания структуры параметров ЭЛТ по значениям
     * примитивных атрибутов кривой. Параметры загружаются из хранилища
     * по OID кривой; если OID не определён, выбрасывается исключение.
     *
     * @param a коэффициент ЭЛТ А
     * @param b коэффициент ЭЛТ B
     * @param p основание простого поля
     * @param q порядок базовой точки
     * @param x координата X базовой точки
     * @param y координата Y базовой точки
     * @throws InvalidParameterSpecException если OID кривой не определён или кривая не найдена
     */
    public ECGostR3410CurveParameterSpec(BigInteger a, BigInteger b, BigInteger p, BigInteger q, BigInteger x, BigInteger y) throws InvalidParameterSpecException {
        this.a = a;
        this.b = b;
        this.p = p;
        this.q = q;
        this.x = x;
        this.y = y;
        // The OID is that of the registered named curve with these values (and the default
        // cofactor h = 1, which all of them have).
        for (Enumeration<?> names = ECGost34310NamedCurves.getNames(); this.curveOID == null && names.hasMoreElements(); ) {
            ECGostR3410CurveParameterSpec named = new ECGostR3410CurveParameterSpec(ECGost34310NamedCurves.getOID((String) names.nextElement()));
            if (named.equals(this))
                this.curveOID = named.getNamedCurve();
        }
        if ((this.curveOID != null) && (!this.curveOID.equals(""))) {
            this.curveParams = (ECDomainParameters) ECRegistry.getAlgParamSpec(this.curveOID);
            // Replaces the six values assigned above with the ones stored in the registry for this
            // OID.
            setECDomainParameters(this.curveParams);
        } else
            throw new InvalidParameterSpecException("Parameters is not registerd.");
    }

    /**
     * Конструктор для создания структуры параметров ЭЛТ загрузки
     * по идентификатору зарегистрированной кривой из хранилища.
     *
     * @param oid строка представления OID идентификатор зарегистрированной кривой
     * @throws InvalidParameterSpecException если кривая не поддерживается
     */
    public ECGostR3410CurveParameterSpec(String oid) throws InvalidParameterSpecException {
        // A null result is rejected by setECDomainParameters. A registry object of any other type
        // fails the cast with ClassCastException.
        this.curveParams = (ECDomainParameters) ECRegistry.getAlgParamSpec(oid);
        setECDomainParameters(this.curveParams);
    }

    /**
     * Заполнение полей спецификации из доменных параметров кривой,
     * загруженных из хранилища по OID заданной кривой.
     *
     * @param curve параметры ЭЛТ ГОСТ Р34.10-2001
     * @throws InvalidParameterSpecException если параметры отсутствуют или кривая задана не над GF(p)
     */
    private void setECDomainParameters(ECDomainParameters curve) throws InvalidParameterSpecException {
        // Both constructors that load from the registry pass through here, so an unknown OID ends
        // up here.
        if (curve == null)
            throw new InvalidParameterSpecException("Curve params not found.");

        // The OID is taken from the parameters themselves, so curveOID holds their form rather
        // than the alias the caller passed in.
        this.curveOID = curve.getOID().toString();
        this.curveParams = (ECDomainParameters) ECRegistry.getAlgParamSpec(this.curveOID);
        // Null marks a spec loaded from the registry; the ECParameterSpec constructor sets it to
        // this instead.
        paramSpec = null;

        // Only type 0 is read as a GF(p) curve; the exception message shows that every other type
        // is taken as non-prime.
        if (curve.getType() == 0) {
            // The fields are read from this.curveParams, the object just looked up again, not from
            // the curve argument.
            this.a = this.curveParams.getEllipticCurve().getA().toBigInteger();
            this.b = this.curveParams.getEllipticCurve().getB().toBigInteger();
            // In the curve object getQ() is the field modulus, so it goes to p; the point order
            // goes to q.
            this.p = this.curveParams.getEllipticCurve().getQ();
            this.q = this.curveParams.getOrder();
            // Replaces the default cofactor of 1.
            this.h = this.curveParams.getCofactor();
            this.x = this.curveParams.getBasePoint().getX().toBigInteger();
            this.y = this.curveParams.getBasePoint().getY().toBigInteger();
        } else {
            throw new InvalidParameterSpecException("Curve is not Fp.");
        }
    }

    /**
     * Метод доступа к кофактору параметров ЭЛТ
     *
     * @return кофактор параметров ЭЛТ
     */
    public int getCofactor() {
        return h;
    }

    /**
     * Метод доступа для коэффициента A ЭЛТ примитивного вида
     *
     * @return коэффициент A ЭЛТ примитивного вида
     */
    public BigInteger getA() {
        return a;
    }

    /**
     * Метод доступа для коэффициента B ЭЛТ примитивного вида
     *
     * @return коэффициент B ЭЛТ примитивного вида
     */
    public BigInteger getB() {
        return b;
    }

    /**
     * Метод доступа для модуля простого поля p
     *
     * @return модуль простого поля p
     */
    public BigInteger getP() {
        return p;
    }

    /**
     * Метод доступа для порядка базовой точки
     *
     * @return порядок базовой точки
     */
    public BigInteger getQ() {
        return q;
    }

    /**
     * Метод доступа для аффинной координаты X базовой точки
     *
     * @return координата X базовой точки
     */
    public BigInteger getX() {
        return x;
    }

    /**
     * Метод доступа для аффинной координаты Y базовой точки
     *
     * @return координата Y базовой точки
     */
    public BigInteger getY() {
        return y;
    }

    /**
     * Метод доступа для имени ( OID) параметров кривой
     *
     * @return строка представления OID параметров кривой
     */
    public String getNamedCurve() {
        return curveOID;
    }

    /**
     * Сравнение с другим объектом. Спецификации считаются равными,
     * если совпадают все параметры кривой и кофактор.
     *
     * @param obj объект для сравнения
     * @return true если объект - спецификация с теми же параметрами, иначе false
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ECGostR3410CurveParameterSpec) {
            ECGostR3410CurveParameterSpec o = (ECGostR3410CurveParameterSpec) obj;
            return Objects.equals(a, o.a) && Objects.equals(b, o.b) && Objects.equals(p, o.p)
                    && Objects.equals(q, o.q) && Objects.equals(x, o.x) && Objects.equals(y, o.y)
                    && h == o.h;
        }
        return false;
    }

    /**
     * Возвращение хеш-кода параметров ЭЛТ
     *
     * @return хеш-код
     */
    @Override
    public int hashCode() {
        // curveOID and h take no part, so specs with equal numbers but different OIDs hash the
        // same. Any null coordinate or coefficient throws NullPointerException here.
        return this.a.toString().hashCode() ^ this.b.toString().hashCode() ^ this.p.toString().hashCode() ^ this.q.toString().hashCode() ^ this.x.toString().hashCode() ^ this.y.toString().hashCode();
    }

    /**
     * Возвращение представления строки параметров ЭЛТ ГОСТ Р 34.10-2001
     *
     * @return строковое представление параметров
     */
    @Override
    public String toString() {
        String s = "\nECGostR3410ParameterSpec";

        if (this.curveOID != null)
            s += " (" + this.curveOID + ")";
        s +=
                " [\n" +
                        "  a: " + Hex.encodeWithSpace(this.a.toByteArray()) + "\n  b: " + Hex.encodeWithSpace(this.b.toByteArray()) + "\n" +
                        "  p: " + Hex.encodeWithSpace(this.p.toByteArray()) + "\n" +
                        "  q: " + Hex.encodeWithSpace(this.q.toByteArray()) + "\n" +
                        "  x: " + Hex.encodeWithSpace(this.x.toByteArray()) + "\n  y: " + Hex.encodeWithSpace(this.y.toByteArray()) + "\n" +
                        "]\n";
        s += "\n]";
        return s;
    }

    /**
     * Возвращение доменных параметров текущей кривой.
     *
     * @return доменные параметры текущей кривой
     * @throws InvalidParameterSpecException при отсутствии параметров и неизвестный в хранилище OID
     */
    public ECDomainParameters getECDomainParameters() throws InvalidParameterSpecException {
        // The registry is asked only when nothing is cached and an OID is known. With no OID, null
        // is returned.
        if ((this.curveParams == null) && (this.curveOID != null)) {
            this.curveParams = (ECDomainParameters) ECRegistry.getAlgParamSpec(this.curveOID);
        }
        return this.curveParams;
    }

    /**
     * Возвращение базовой точки эллиптической кривой.
     *
     * @return базовая точка эллиптической кривой
     * @throws InvalidParameterSpecException при некорректных наборах параметров
     */
    public ECPoint getBasePoint() throws InvalidParameterSpecException {
        // A new point is built on each call. ECPoint throws NullPointerException if x or y is
        // null.
        return new ECPoint(this.x, this.y);
    }

    /**
     * Конструктор параметров ЭЛТ ГОСТ Р34.10-2001 из параметров простого вида.
     *
     * @param curveParams параметры ЭЛТ простого вида
     * @throws InvalidParameterSpecException если кривая задана не над GF(p)
     */
    public ECGostR3410CurveParameterSpec(ECParameterSpec curveParams) throws InvalidParameterSpecException {
        EllipticCurve curve = curveParams.getCurve();
        this.a = curve.getA();
        this.b = curve.getB();
        ECPoint gen = curveParams.getGenerator();
        this.x = gen.getAffineX();
        this.y = gen.getAffineY();
        // If the spec cannot be named, the exception is swallowed and curveOID stays null.
        try {
            this.curveOID = ECUtil.getCurveName(null, curveParams);
            this.paramSpec = null;
        } catch (Exception e) {
            // ECParameterSpec не является именованной кривой
        }
        if ((this.curveOID == null) || (this.curveOID.equals(""))) {
            this.curveOID = getNamedCurve();
        }
        this.q = curveParams.getOrder();
        ECField field = curve.getField();
        // Only prime fields are accepted; a binary field (ECFieldF2m) is rejected.
        if (field instanceof ECFieldFp) {
            this.p = ((ECFieldFp) field).getP();
            // Marks this spec as built from an ECParameterSpec rather than from the registry.
            this.paramSpec = this;
        } else
            throw new InvalidParameterSpecException("Illegal curve type: " + field.toString());
    }

    /**
     * Возвращение примитивной структуры параметров ЭЛТ ГОСТ Р34.10-2001.
     *
     * @return структура параметров простого ЭЛТ
     */
    public ECParameterSpec getECParameterSpec() {
        // ECFieldFp throws IllegalArgumentException unless p is positive.
        ECFieldFp fp = new ECFieldFp(this.p);
        // EllipticCurve throws IllegalArgumentException unless a and b are both in the range 0 to
        // p-1.
        EllipticCurve c = new EllipticCurve(fp, this.a, this.b);
        ECPoint gen = new ECPoint(this.x, this.y);
        // ECParameterSpec throws IllegalArgumentException unless q and h are positive.
        return new ECParameterSpec(c, gen, this.q, this.h);
    }
}
