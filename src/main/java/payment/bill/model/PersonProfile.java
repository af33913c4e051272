package payment.bill.model;

public class PersonProfile {
    public String street;
    public String city;
    public String province;
    public int rank;
    public String country;
    public int score;

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public int getRank() {
        return rank;
    }

    public String getCountry() {
        return country;
    }

    public int getScore() {
        return score;
    }

    public String getStreet() {
        return street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
